// Stand-in for the host platform: a named-value parameter of an EC branch; typed reads convert the stored value.
package kd.bos.kdtx.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonParam extends Param {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public Long getLong(String key) {
        Object v = values.get(key);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
