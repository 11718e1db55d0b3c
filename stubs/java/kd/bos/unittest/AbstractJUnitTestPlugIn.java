// Stand-in for the host platform: the base of a unit-test scene that drives a form or list. The view is the one the
// host opened for the scene (set by whoever opens it; none without a form stand-in).
package kd.bos.unittest;

import kd.bos.form.IFormView;

public abstract class AbstractJUnitTestPlugIn extends AbstractJUnitTestWithOutFormPlugIn {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
