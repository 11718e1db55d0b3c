// Stand-in for the AR module: the AR initialisation form. Its toolbar item "reconciliation" runs the year-start
// reconciliation of the shown init through the shared InitServiceHelper.
package kd.fi.ar.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.ItemClickEvent;
import kd.fi.arapcommon.init.InitServiceHelper;

public class ArInitEdit extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("reconciliation".equals(evt.getItemKey())) {
            InitServiceHelper.reconciliation(true, getView(), getModel().getDataEntity().getPkValue());
        }
    }
}
