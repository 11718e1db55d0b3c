// Stand-in for the host platform: the SDK extension interface of an extension splitting plan rows (implemented by customers' plug-ins).
package kd.sdk.fi.ar.extpoint.plan;

import kd.bos.form.IFormView;

public interface IPlanRowSplit {
    void splitPlanEntry(IFormView view);
}
