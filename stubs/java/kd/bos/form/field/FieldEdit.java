// Stand-in for the host platform: the edit control of one field (a grid column).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
