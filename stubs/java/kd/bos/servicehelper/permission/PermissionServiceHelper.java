// Stand-in for the host platform: permissions. An administrator ("bos_user" row with isadmin) may use every
// organisation; any other user the organisations of its rows in "perm_userorg" (user, org, app, entity, permitem;
// a blank app, entity or permission item grants all of them).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        DynamicObject user = Store.get("bos_user", userId);
        if (user != null && user.getBoolean("isadmin")) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : Query.load("perm_userorg", new QFilter[] {new QFilter("user", "=", userId)}, null, -1)) {
            if (grants(row, "app", appId) && grants(row, "entity", entityNum) && grants(row, "permitem", permItemId)
                    && !orgs.contains(row.getLong("org"))) {
                orgs.add(row.getLong("org"));
            }
        }
        return new HasPermOrgResult(false, orgs);
    }

    private static boolean grants(DynamicObject row, String field, String value) {
        String granted = row.getString(field);
        return granted == null || granted.isEmpty() || granted.equals(value);
    }
}
