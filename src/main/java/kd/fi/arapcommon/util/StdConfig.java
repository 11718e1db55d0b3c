package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应收应付标准配置：the module's switches and settings, kept as rows of arap_stdconfig (key, value).
 */
public class StdConfig {

    private static final String ENTITY = "arap_stdconfig";

    /**
     * The value of the key, or null when the key has no row or an empty value.
     */
    public static String get(String key) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value", new QFilter[] {new QFilter("key", "=", key)});
        String value = row == null ? null : row.getString("value");
        return EmptyUtils.isEmpty(value) ? null : value;
    }

    /**
     * Whether the key's value is "true" (ignoring case); false when it is unset.
     */
    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }
}
