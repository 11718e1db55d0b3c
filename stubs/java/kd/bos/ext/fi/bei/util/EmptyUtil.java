// Stand-in for the host platform: emptiness checks of values (null, blank text, empty collection, map or array).
package kd.bos.ext.fi.bei.util;

import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    public static boolean isNoEmpty(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().length() > 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length > 0;
        }
        return true;
    }
}
