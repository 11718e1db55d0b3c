// Stand-in for the host platform: builds the parameter that opens a bill list, as a lookup list when isLookUp is
// true, shown modal; the F7 style (the look of a lookup list) is not kept.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String billFormId, boolean isLookUp, int f7Style) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_list");
        lsp.setBillFormId(billFormId);
        lsp.setLookUp(isLookUp);
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        return lsp;
    }
}
