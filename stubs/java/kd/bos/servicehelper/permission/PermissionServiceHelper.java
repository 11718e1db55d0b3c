// Stand-in for the host platform: permissions. An administrator ("bos_user" row with isadmin) may use every
// organisation; any other user the organisations of its rows in "perm_userorg" (user, org, app, entity, permitem;
// a blank app, entity or permission item grants all of them); roles are rows of "perm_userrole".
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

    /**
     * 1 when the user may use the permission item of the entity in the app (for the organisation when it is not
     * 0), else 0.
     */
    public static int checkPermission(Long userId, String dimType, long orgId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult orgs = getAllPermOrgs(userId, appId, entityNum, permItemId);
        boolean granted = orgs.hasAllOrgPerm() || (orgId == 0L ? !orgs.getHasPermOrgs().isEmpty() : orgs.getHasPermOrgs().contains(orgId));
        return granted ? 1 : 0;
    }

    /** The same check by organisation view type (the stand-in has one organisation view). */
    public static int checkPermission(long userId, long orgId, String orgViewType, String appId, String entityNum,
            String permItemId) {
        return checkPermission(userId, orgViewType, orgId, appId, entityNum, permItemId);
    }

    /** The ids of the user's roles: rows of "perm_userrole" (user, role). */
    public static java.util.Set<String> getRolesByUser(Long userId) {
        java.util.Set<String> roles = new java.util.LinkedHashSet<>();
        for (DynamicObject row : Query.load("perm_userrole", new QFilter[] {new QFilter("user", "=", userId)}, null, -1)) {
            roles.add(row.getString("role"));
        }
        return roles;
    }

    private static boolean grants(DynamicObject row, String field, String value) {
        String granted = row.getString(field);
        return granted == null || granted.isEmpty() || granted.equals(value);
    }
}
