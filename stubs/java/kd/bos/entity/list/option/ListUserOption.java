// Stand-in for the host platform: the options of a list for a user, by name (such as "mergeRow").
package kd.bos.entity.list.option;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListUserOption {
    private final Map<String, Object> options;

    public ListUserOption(Map<String, Object> options) {
        this.options = new LinkedHashMap<>(options);
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public boolean isMergeRow() {
        return Boolean.TRUE.equals(options.get("mergeRow"));
    }

    public void setMergeRow(boolean mergeRow) {
        options.put("mergeRow", mergeRow);
    }
}
