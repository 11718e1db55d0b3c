// Stand-in for the host platform: the bill grid of a list: the entity it lists, the selected rows and the
// focused row.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    public String getBillFormId() {
        return ((IListView) view).getBillFormId();
    }

    public String getEntityId() {
        return ((IListView) view).getBillFormId();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    public Object getFocusRowPkId() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1).getPrimaryKeyValue();
    }
}
