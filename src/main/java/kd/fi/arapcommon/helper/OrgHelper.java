package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Organisation lookups of the forms.
 */
public class OrgHelper {

    /**
     * The funds (bank) organisations the current user may work in for the permission item of the entity in the
     * app.
     */
    public static List<Long> getAuthorizedBankOrgIds(String appId, String entity, String permItem) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
                entity, permItem);
        QFilter filter = new QFilter("fisbankroll", "=", Boolean.TRUE);
        // With permission on all organisations, every funds organisation is returned. Otherwise
        // only the permitted ones are.
        if (!perm.hasAllOrgPerm()) {
            filter = filter.and(new QFilter("id", "in", perm.getHasPermOrgs()));
        }
        List<Long> ids = new ArrayList<>();
        // The ids come in the order the query returns them.
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", filter.toArray())) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }
}
