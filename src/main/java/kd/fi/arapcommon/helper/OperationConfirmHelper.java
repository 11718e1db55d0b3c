package kd.fi.arapcommon.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Asks the user to confirm an operation in a modal dialog. The dialog answers the plug-in's closedCallBack under
 * the action "operationConfirm" with what the user chose ("nexthide": do not ask again); a cancelled dialog
 * answers nothing.
 */
public class OperationConfirmHelper {

    /** The confirmation dialog's form. */
    public static final String FORM_ID = "arap_operationconfirm";

    private final IFormView view;
    private final AbstractFormPlugin plugin;

    public OperationConfirmHelper(IFormView view, AbstractFormPlugin plugin) {
        this.view = view;
        this.plugin = plugin;
    }

    /**
     * Opens the dialog with the question, its details and, when showNextHide, the "do not ask again" choice.
     */
    public void openOperationConfirm(String title, List<?> details, boolean showNextHide) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_ID);
        // Modal, so the user must answer before going back to the form.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The dialog reads these under the keys title, details and shownexthide.
        Map<String, Object> params = new HashMap<>(4);
        params.put("title", title);
        params.put("details", details);
        params.put("shownexthide", showNextHide);
        parameter.setCustomParams(params);
        // The plug-in's closedCallBack must check the action id "operationConfirm" to tell this
        // answer from other dialogs.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "operationConfirm"));
        view.showForm(parameter);
    }
}
