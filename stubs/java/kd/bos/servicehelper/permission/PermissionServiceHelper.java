// Stand-in for the host platform: users' permissions. A permission is a row of the stand-in's entity
// "perm_userpermission" (user, org, app, entity, permitem); checkPermission answers 1 when the user holds the
// permission item on the entity of the app in the organisation, else 0.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static int checkPermission(long userId, long orgId, String orgViewType, String appId, String entityNumber,
            String permItemId) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and(new QFilter("org", "=", orgId));
        filter.and(new QFilter("app", "=", appId));
        filter.and(new QFilter("entity", "=", entityNumber));
        filter.and(new QFilter("permitem", "=", permItemId));
        return QueryServiceHelper.exists("perm_userpermission", new QFilter[] {filter}) ? 1 : 0;
    }
}
