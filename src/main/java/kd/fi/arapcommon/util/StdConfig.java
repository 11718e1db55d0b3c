package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The module's back-end switches: one text value per key, kept as rows of arap_stdconfig (key, value). A key
 * without a row, or with an empty value, reads as null.
 */
public class StdConfig {

    private static final String ENTITY = "arap_stdconfig";

    public static String get(String key) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value", new QFilter[] {new QFilter("key", "=", key)});
        String value = row == null ? null : row.getString("value");
        return value == null || value.isEmpty() ? null : value;
    }

}
