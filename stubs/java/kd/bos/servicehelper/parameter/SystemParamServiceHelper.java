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

    /** Sets the app's parameters of the organisation: each key's row is updated, or made when there is none. */
    public static void saveAppParameter(String appId, long orgId, java.util.Map<String, Object> values) {
        for (java.util.Map.Entry<String, Object> e : values.entrySet()) {
            DynamicObject row = null;
            for (DynamicObject r : kd.bos.stub.Store.all(ENTITY)) {
                if (appId.equals(r.getString("app")) && r.getLong("org") == orgId && e.getKey().equals(r.getString("key"))) {
                    row = r;
                }
            }
            if (row == null) {
                row = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(ENTITY));
                row.set("id", kd.bos.stub.Store.genId());
                row.set("app", appId);
                row.set("org", orgId);
                row.set("key", e.getKey());
            }
            row.set("value", e.getValue());
            kd.bos.stub.Store.save(row);
        }
    }
}
