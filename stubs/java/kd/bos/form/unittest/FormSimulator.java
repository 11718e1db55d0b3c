// Stand-in for the host platform: the form unit-test framework's simulation of a user on an open view (the
// stand-in's kd.bos.stub.FormView): a click of a toolbar item with the operation it runs, and the child view that
// the view's plug-ins opened last (null when they opened none).
package kd.bos.form.unittest;

import kd.bos.form.IFormView;
import kd.bos.stub.FormView;

public final class FormSimulator {
    private FormSimulator() {
    }

    public static void clickBarItem(IFormView view, String toolbarKey, String itemKey, String operationKey) {
        ((FormView) view).clickItem(toolbarKey, itemKey, operationKey);
    }

    public static IFormView lastChildView(IFormView view) {
        return ((FormView) view).lastShownView();
    }

    /** Picks the rows of those bills in an open list, as a user ticks them. */
    public static void selectRows(IFormView listView, Object... pks) {
        kd.bos.entity.datamodel.ListSelectedRowCollection rows =
                ((kd.bos.list.IListView) listView).getSelectedRows();
        rows.clear();
        for (Object pk : pks) {
            rows.add(new kd.bos.entity.datamodel.ListSelectedRow(kd.bos.stub.Store.key(pk)));
        }
    }
}
