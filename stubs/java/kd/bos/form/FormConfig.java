// Stand-in for the host platform: the configuration of a form: the entity it edits, its plug-ins, how it is
// shown and, for a list, its default list options.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private String entityTypeId;
    private final List<Plugin> plugins = new ArrayList<>();
    private ShowType showType = ShowType.MainNewTabPage;
    private final ListUserOption listUserOption = new ListUserOption(new java.util.HashMap<>());

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }
}
