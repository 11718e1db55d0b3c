// Stand-in for the host platform: the base of form plug-ins; the view it works on (compile-only part here; the
// form stand-in sets the view and drives the events).
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
