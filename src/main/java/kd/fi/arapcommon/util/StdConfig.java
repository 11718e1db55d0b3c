package kd.fi.arapcommon.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The module's standard configuration: switches and tuning values kept by key in the ap_stdconfig table.
 */
public class StdConfig {

    /**
     * The value configured under the key, or null when there is none.
     */
    public static String get(String key) {
        DynamicObject row = QueryServiceHelper.queryOne("ap_stdconfig", "value", new QFilter[] {new QFilter("key", "=", key)});
        return row == null ? null : row.getString("value");
    }
}
