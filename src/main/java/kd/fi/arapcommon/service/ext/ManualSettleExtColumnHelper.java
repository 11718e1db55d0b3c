package kd.fi.arapcommon.service.ext;

import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;

/**
 * The extension columns of the manual-settle grids: ext_field0, ext_field1, ... on the main grid (mainbill) and
 * asst_ext_field0, ... on the other one (asstbill), shown only for the fields the settle extension setting names.
 */
public class ManualSettleExtColumnHelper {

    /**
     * Hides every extension column of the grid, so that only those of the current setting are shown again.
     */
    public static void visibleAllExtColumns(IFormView view, boolean isMain) {
        EntryGrid grid = view.getControl(isMain ? "mainbill" : "asstbill");
        String prefix = isMain ? "ext_field" : "asst_ext_field";
        for (FieldEdit edit : grid.getFieldEdits()) {
            // The main prefix ext_field never matches asst_ext_field keys under startsWith, so
            // each call hides the columns of one grid only.
            if (edit.getKey().startsWith(prefix)) {
                view.setVisible(Boolean.FALSE, edit.getKey());
            }
        }
    }
}
