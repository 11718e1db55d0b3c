// Stand-in for the AR module's SDK: an extension point (compile-only; no extension is bound by default).
package kd.sdk.fi.ar.extpoint.plan;

import kd.bos.form.IFormView;

public interface IPlanRowSplit {
    void splitPlanEntry(IFormView view);
}
