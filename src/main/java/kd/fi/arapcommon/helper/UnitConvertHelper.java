package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Conversions between a material's measure unit and its base unit.
 */
public class UnitConvertHelper {

    /**
     * How many base units one unit holds, from the material's conversion row
     * (bd_measureunitconv: numerator / denominator). The same unit, or no conversion row, gives 1.
     */
    public static BigDecimal getUnitRateConv(long materialId, long unitId, long baseUnitId) {
        if (unitId == baseUnitId) {
            return BigDecimal.ONE;
        }
        QFilter filter = new QFilter("material", "=", materialId)
                .and(new QFilter("measureunit", "=", unitId))
                .and(new QFilter("desmuid", "=", baseUnitId));
        DynamicObject conv = QueryServiceHelper.queryOne("bd_measureunitconv", "numerator,denominator", new QFilter[] {filter});
        // No conversion row, or a zero denominator that would make the division throw, gives a
        // rate of 1, so the two units count as equal.
        if (conv == null || conv.getBigDecimal("denominator").signum() == 0) {
            return BigDecimal.ONE;
        }
        // Ten decimal places keep the rate fine enough for the later division. For example,
        // numerator 1 and denominator 3 give 0.3333333333.
        return conv.getBigDecimal("numerator").divide(conv.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP);
    }

    /**
     * The quantity in the unit for a base quantity: base quantity / rate, at the unit's precision.
     */
    public static BigDecimal getUnitQty(BigDecimal baseQty, BigDecimal rate, DynamicObject unit) {
        // A missing quantity or rate, or a zero rate, gives zero instead of throwing.
        if (baseQty == null || rate == null || rate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // For example, base quantity 10, rate 3 and unit precision 2 give 3.33.
        return baseQty.divide(rate, unit.getInt("precision"), RoundingMode.HALF_UP);
    }
}
