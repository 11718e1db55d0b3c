// Stand-in for the host platform: a control of an open form, known by its key. Controls that show text record it
// on their view.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {
    protected String key;
    protected IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Records what the control shows now on the stand-in's view. */
    protected void show(Object value) {
        if (view instanceof kd.bos.stub.FormView) {
            ((kd.bos.stub.FormView) view).record(key, value);
        }
    }
}
