// Stand-in for the host platform: the SDK extension interface of an extension called after a list business action (implemented by customers' plug-ins).
package kd.sdk.fi.ap.extpoint.list;

import kd.bos.form.IFormView;

public interface IAfterBizProcess {
    void afterBizProcess(IFormView view, String bizName);
}
