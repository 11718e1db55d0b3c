// Stand-in for the AP module: the AP initialisation list. Its toolbar item "reconciliation" runs the year-start
// reconciliation of each picked init through the shared InitServiceHelper.
package kd.fi.ap.formplugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.arapcommon.init.InitServiceHelper;

public class ApInitList extends AbstractListPlugin {
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("reconciliation".equals(evt.getItemKey())) {
            for (ListSelectedRow row : ((IListView) getView()).getSelectedRows()) {
                InitServiceHelper.reconciliation(false, getView(), row.getPrimaryKeyValue());
            }
        }
    }
}
