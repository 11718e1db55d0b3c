// Stand-in for the host platform: a user's options of a list, as named values; "mergeRow" merges the rows of one
// bill.
package kd.bos.entity.list.option;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListUserOption {
    private final Map<String, Object> options;

    public ListUserOption(Map<String, Object> options) {
        this.options = new LinkedHashMap<>(options);
    }

    public boolean isMergeRow() {
        return Boolean.TRUE.equals(options.get("mergeRow"));
    }

    public void setMergeRow(boolean mergeRow) {
        options.put("mergeRow", mergeRow);
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
