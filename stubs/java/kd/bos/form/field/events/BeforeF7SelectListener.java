// Stand-in for the host platform: listens to a base-data field's F7 (selection list) about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
