// Stand-in for the AP module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ap.extpoint.list;

import kd.bos.form.IFormView;

public interface IAfterBizProcess {
    void afterBizProcess(IFormView view, String bizName);
}
