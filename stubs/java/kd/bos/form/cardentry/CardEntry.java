// Stand-in for the host platform: a card entry control; its focused row follows the entry's current row.
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryState;

public class CardEntry extends Control {
    public EntryState getEntryState() {
        EntryState state = new EntryState();
        state.setFocusRow(view.getModel().getEntryCurrentRowIndex(key));
        return state;
    }
}
