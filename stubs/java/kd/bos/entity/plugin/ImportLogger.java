// Stand-in for the host platform: the log of an import: messages by sheet row, each a failure or a note.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    private final List<Map<String, Object>> entries = new ArrayList<>();
    private Map<String, Object> last;

    public ImportLogger log(Integer rowIndex, String message) {
        last = new LinkedHashMap<>();
        last.put("row", rowIndex);
        last.put("message", message);
        last.put("failed", false);
        entries.add(last);
        return this;
    }

    /** Marks the last logged row as failed. */
    public ImportLogger fail() {
        if (last != null) {
            last.put("failed", true);
        }
        return this;
    }

    public List<Map<String, Object>> getEntries() {
        return entries;
    }
}
