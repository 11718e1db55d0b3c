// Stand-in for the host platform: what the host's metadata binds, read from the plain file bindings.json in the
// resources: "operations" maps "<entity>.<op key>" to its plug-in and validator classes.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Bindings {
    private static final JSONObject SPEC = Schema.read("bindings.json");

    private Bindings() {
    }

    /** The class names bound under a section ("operations") and key ("ap_finapbill.save") for a kind ("plugins"). */
    public static List<String> classes(String section, String key, String kind) {
        JSONObject s = SPEC.getJSONObject(section);
        JSONObject binding = s == null ? null : s.getJSONObject(key);
        JSONArray names = binding == null ? null : binding.getJSONArray(kind);
        List<String> result = new ArrayList<>();
        if (names != null) {
            for (Object name : names) {
                result.add(name.toString());
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create bound class " + className, e);
        }
    }

    /** A text value bound under a section and key ("type" of "ar_busbill.nocontrolsubmit"), or the default. */
    public static String value(String section, String key, String name, String defaultValue) {
        JSONObject s = SPEC.getJSONObject(section);
        JSONObject binding = s == null ? null : s.getJSONObject(key);
        String value = binding == null ? null : binding.getString(name);
        return value == null ? defaultValue : value;
    }

    /** A whole section of the bindings ("ctrules"), empty when absent. */
    public static JSONObject section(String section) {
        JSONObject s = SPEC.getJSONObject(section);
        return s == null ? new JSONObject(true) : s;
    }
}
