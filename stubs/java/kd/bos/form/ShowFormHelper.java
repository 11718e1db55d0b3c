// Stand-in for the host platform: builds the show parameter of a list of a bill form (the host's list form
// "bos_list" listing that entity), opened for looking up (selecting) rows.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /**
     * Ignores isMultiSelect and f7Style, which the host platform applies to the list it opens.
     */
    public static ListShowParameter createShowListForm(String entity, boolean isMultiSelect, int f7Style) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_list");
        lsp.getFormConfig().setEntityTypeId(entity);
        lsp.setBillFormId(entity);
        lsp.setLookUp(true);
        return lsp;
    }
}
