// Stand-in for the host platform: the apps' parameters per organisation. They are kept in the store as rows of
// the stand-in's entity "sys_appparameter" (app, org, key, value), so a scenario sets them as data.
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamServiceHelper {
    public static final String ENTITY = "sys_appparameter";

    /** The parameter's value for the app and organisation, or null when it is not set. */
    public static Object loadAppParameterFromCache(String appId, long orgId, String key) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value", new QFilter[] {
            new QFilter("app", "=", appId), new QFilter("org", "=", orgId), new QFilter("key", "=", key)});
        return row == null ? null : row.get("value");
    }
}
