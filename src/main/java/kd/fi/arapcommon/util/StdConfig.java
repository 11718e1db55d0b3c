package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Key-value settings of the module, kept as rows (key, value) of ap_stdconfig.
 */
public class StdConfig {

    /**
     * The value set for the key, or null when none is set.
     */
    public static String get(String key) {
        DynamicObject row = QueryServiceHelper.queryOne("ap_stdconfig", "value", new QFilter[] {new QFilter("key", "=", key)});
        return row == null ? null : row.getString("value");
    }
}
