package kd.fi.arapcommon.util;

/**
 * Text tests used across the module.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Whitespace-only text is not empty.
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
