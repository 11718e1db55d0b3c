// Stand-in for the host platform: a tab control; the selected and active tab pages are recorded on its view. Its
// pages are the keys the form's binding lists under "tabs": {"<tab key>": [page keys]}; the current tab is the
// active (or selected) one, else the first page.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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

    public String getCurrentTab() {
        Object current = state.containsKey("active") ? state.get("active") : state.get("selected");
        if (current == null) {
            List<String> pages = pageKeys();
            return pages.isEmpty() ? null : pages.get(0);
        }
        return (String) current;
    }

    /** The tab's pages, as controls of the view. */
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        for (String page : pageKeys()) {
            items.add(view.getControl(page));
        }
        return items;
    }

    private List<String> pageKeys() {
        List<String> keys = new ArrayList<>();
        if (view instanceof kd.bos.stub.FormView) {
            JSONObject tabs = ((kd.bos.stub.FormView) view).getBinding().getJSONObject("tabs");
            JSONArray pages = tabs == null ? null : tabs.getJSONArray(key);
            for (int i = 0; pages != null && i < pages.size(); i++) {
                keys.add(pages.getString(i));
            }
        }
        return keys;
    }
}
