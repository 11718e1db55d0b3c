// Stand-in for the host platform: the view of an open form or list, as its plug-ins see it (the part used here:
// showing another form).
package kd.bos.form;

public interface IFormView {
    void showForm(FormShowParameter parameter);
}
