// Stand-in for the host platform: resource strings. Answers the given default text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        // Key and project are ignored here; the host looks the text up by them.
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
