// Stand-in for the host platform: a tab control; the selected and active tab pages are recorded on its view.
package kd.bos.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private final Map<String, Object> state = new LinkedHashMap<>();

    public void selectTab(String tabPageKey) {
        state.put("selected", tabPageKey);
        show(state);
    }

    public void activeTab(String tabPageKey) {
        state.put("active", tabPageKey);
        show(state);
    }
}
