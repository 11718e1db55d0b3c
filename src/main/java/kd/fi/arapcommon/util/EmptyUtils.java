/*
 * Emptiness checks that count null, blank strings, numeric zero, empty arrays and collections, and
 * dynamic objects without a primary key as empty, plus a plain null-default helper.
 */
package kd.fi.arapcommon.util;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.sdk.annotation.SdkDeprecated;

public class EmptyUtils {
    /**
     * 判断是否为空：null、空白字符串、0、空数组、主键为空或为0的动态对象、空集合
     */
    @SdkDeprecated
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof String) {
            // Whitespace-only text counts as empty, because the value is trimmed first.
            return o.toString().trim().length() == 0;
        } else if (o instanceof Long) {
            // Only Long is tested here; other numeric wrappers such as Integer fall through to
            // ObjectUtils.isEmpty.
            return (long) o == 0;
        } else if (o instanceof BigDecimal) {
            // compareTo ignores scale, so 0.00 counts as empty just like 0.
            return ((BigDecimal) o).compareTo(BigDecimal.ZERO) == 0;
        } else if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        } else if (o instanceof DynamicObject) {
            DynamicObject obj = ((DynamicObject) o);
            // A key of 0 is treated like no key, which marks an object that has not been saved or
            // loaded. The key is cast to long, so the check expects a numeric key.
            return obj.getPkValue() == null || (long) obj.getPkValue() == 0;
        } else if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        return ObjectUtils.isEmpty(o);
    }

    /**
     * 参考{@link EmptyUtils#isEmpty(Object)} 取反
     *
     */
    @SdkDeprecated
    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * 参考 {@link org.apache.commons.lang3.ObjectUtils#defaultIfNull(Object, Object)}
     *
     */
    public static <T> T defaultIfNull(T object, T defaultValue) {
        // The default is returned only for null; an empty string or zero is kept as passed.
        return object != null ? object : defaultValue;
    }
}
