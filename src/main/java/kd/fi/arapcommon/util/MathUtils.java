package kd.fi.arapcommon.util;

import java.math.BigDecimal;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Sums of amount fields over rows.
 */
public class MathUtils {

    /**
     * The sum of a decimal field over all rows; an empty value counts as zero.
     */
    public static BigDecimal sumBigDecimalField(DynamicObjectCollection rows, String field) {
        // Every row matches; with no rows the sum is zero.
        return sumBigDecimalField(rows, row -> true, field);
    }

    /**
     * The sum of a decimal field over the rows that match; an empty value counts as zero.
     */
    public static BigDecimal sumBigDecimalField(DynamicObjectCollection rows, Predicate<DynamicObject> match,
            String field) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            if (match.test(row)) {
                BigDecimal value = row.getBigDecimal(field);
                // Null values are skipped instead of failing the sum. The result's scale follows
                // the values that were added.
                if (value != null) {
                    sum = sum.add(value);
                }
            }
        }
        return sum;
    }
}
