// Stand-in for the host platform: array helpers.
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {
    /** The elements of both arrays in one array of the first array's type. */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        Object[] all = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, all, array1.length, array2.length);
        return all;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
