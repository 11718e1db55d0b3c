// Stand-in for the host platform: a control of an open form, known by its key (compile-only here: the form
// stand-in's control, which records what it shows on its view, supersedes it).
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

    /** What the control shows; recorded by the form stand-in's views only. */
    protected void show(Object value) {
    }
}
