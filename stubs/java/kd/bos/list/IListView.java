// Stand-in for the host platform: the view of a bill list (compile-only here: the form stand-in has no list view).
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
}
