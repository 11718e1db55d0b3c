// Stand-in for the host platform: a label control; the text it shows is recorded on its view.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        show(text);
    }
}
