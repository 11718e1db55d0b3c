// Stand-in for the host platform: a code editor control; the text it shows is recorded on its view.
package kd.bos.form.control;

public class CodeEdit extends Control {
    public void setText(String text) {
        show(text);
    }
}
