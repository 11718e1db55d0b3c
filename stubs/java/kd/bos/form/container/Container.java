// Stand-in for the host platform: a panel holding other controls; its collapsed state is recorded on its view.
package kd.bos.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final Map<String, Object> state = new LinkedHashMap<>();

    public void setCollapse(boolean collapse) {
        state.put("collapsed", collapse);
        show(state);
    }
}
