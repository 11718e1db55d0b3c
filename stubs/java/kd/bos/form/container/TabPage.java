// Stand-in for the host platform: a page of a tab control; its text is recorded on its view.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {
    public void setText(LocaleString text) {
        show(text == null ? null : text.getLocaleValue());
    }
}
