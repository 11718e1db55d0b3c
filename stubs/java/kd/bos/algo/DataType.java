// Stand-in for the host platform's kd.bos.algo.DataType: the column types of an in-memory DataSet.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public enum DataType {
    StringType, LongType, IntegerType, BigDecimalType, DateType, BooleanType,
    /** Any value; an aggregate of this type takes the type of the column it reads. */
    AnyType;

    /** The column type for values of the given Java class (AnyType when none fits or cls is null). */
    public static DataType fromJavaClass(Class<?> cls) {
        if (cls == null) {
            return AnyType;
        }
        if (String.class == cls) {
            return StringType;
        }
        if (Long.class == cls || long.class == cls) {
            return LongType;
        }
        if (Integer.class == cls || int.class == cls || Short.class == cls || short.class == cls
                || Byte.class == cls || byte.class == cls) {
            return IntegerType;
        }
        if (BigDecimal.class == cls || Double.class == cls || double.class == cls
                || Float.class == cls || float.class == cls) {
            return BigDecimalType;
        }
        if (Date.class.isAssignableFrom(cls)) {
            return DateType;
        }
        if (Boolean.class == cls || boolean.class == cls) {
            return BooleanType;
        }
        return AnyType;
    }
}
