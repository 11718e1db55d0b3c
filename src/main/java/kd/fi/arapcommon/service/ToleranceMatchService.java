package kd.fi.arapcommon.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 容差匹配服务。
 * Compares values of a target bill with those of its source bill under the tolerance scheme
 * (bd_tolerancescheme rows: tgtentity, srcentity, tgtfield, srcfield, enable, tolerancetype "1" a value or
 * "2" a percentage of the source value, upperlimit). The target value may exceed the source value by at most the
 * upper limit; with no enabled scheme it may not exceed it at all. Values are compared without sign.
 */
public class ToleranceMatchService {

    public static final String KEY = "key";
    public static final String TARGET_VALUE = "tgtvalue";
    public static final String SOURCE_VALUE = "srcvalue";

    private static final String SCHEME = "bd_tolerancescheme";

    /**
     * Whether each input (KEY, TARGET_VALUE, SOURCE_VALUE) is within the tolerance of the target and source
     * fields, keyed by the input's KEY.
     */
    public Map<String, Object> getAllResult(String tgtEntity, String srcEntity, String tgtField, String srcField,
            List<Map<String, Object>> inputs) {
        QFilter filter = new QFilter("tgtentity", "=", tgtEntity);
        filter.and(new QFilter("srcentity", "=", srcEntity));
        filter.and(new QFilter("tgtfield", "=", tgtField));
        filter.and(new QFilter("srcfield", "=", srcField));
        filter.and(new QFilter("enable", "=", Boolean.TRUE));
        // Only an enabled scheme of exactly this target and source entity and field counts.
        DynamicObject scheme = QueryServiceHelper.queryOne(SCHEME, "tolerancetype,upperlimit",
                new QFilter[] {filter});
        Map<String, Object> results = new HashMap<>(inputs.size());
        for (Map<String, Object> input : inputs) {
            // A null value counts as zero. Values are read through their text, so numbers or
            // numeric text work; other text throws NumberFormatException.
            BigDecimal tgtValue = abs(input.get(TARGET_VALUE));
            BigDecimal srcValue = abs(input.get(SOURCE_VALUE));
            // Equal values always pass. For example, with source 100 and type "2" limit 5, the
            // limit is 5 and target 105 passes while 105.01 fails. Type "1" limit 5 gives the
            // same. Without a scheme the target may not exceed 100.
            boolean within = tgtValue.compareTo(srcValue.add(upperLimit(scheme, srcValue))) <= 0;
            // Keys are taken as text, so a null key becomes "null", and of two inputs with one key
            // the later wins.
            results.put(String.valueOf(input.get(KEY)), within);
        }
        return results;
    }

    /**
     * The scheme's upper limit as a value: the limit itself, or its percentage of the source value; zero without
     * a scheme.
     */
    private BigDecimal upperLimit(DynamicObject scheme, BigDecimal srcValue) {
        if (scheme == null || scheme.getBigDecimal("upperlimit") == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal limit = scheme.getBigDecimal("upperlimit");
        // Any type other than "2" is taken as a plain value.
        if ("2".equals(scheme.getString("tolerancetype"))) {
            return srcValue.multiply(limit).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP);
        }
        return limit;
    }

    private BigDecimal abs(Object value) {
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString()).abs();
    }
}
