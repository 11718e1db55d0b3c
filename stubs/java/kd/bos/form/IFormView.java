// Stand-in for the host platform: the view of an open form or list, as its plug-ins see it. The stand-in's
// view (kd.bos.stub.FormView) records what the plug-ins do to it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    String getFormId();

    String getEntityId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T> T getControl(String key);

    IFormView getParentView();

    IFormView getMainView();

    IFormView getView(String pageId);

    String getPageId();

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    /** Opens the address in a new browser page. */
    void openUrl(String url);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    <T> T getService(Class<T> serviceClass);

    void sendFormAction(IFormView view);
}
