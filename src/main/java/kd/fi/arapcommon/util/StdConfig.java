package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The module's standard settings: key to text value, kept as rows (key, value) of {@code ap_stdconfig} in the
 * current tenant. A key without a row, or with an empty value, reads as null.
 */
public class StdConfig {

    private static final String ENTITY = "ap_stdconfig";

    /**
     * The value of the setting, or null when it is not set.
     */
    public static String get(String key) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value", new QFilter[]{new QFilter("key", "=", key)});
        if (row == null) {
            return null;
        }
        String value = row.getString("value");
        return value == null || value.isEmpty() ? null : value;
    }
}
