// Stand-in for the host platform: the tenant an organisation belongs to, from the current tenant's enabled
// ctsy_tenant rows (tenantid, accountid, enable, entry "orgentry" with "orgid"). An org no row lists has none.
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class CtsyBaseServiceHelper {
    public static CtsyTenant getCtsyTenant(Long orgId) {
        for (DynamicObject row : Store.all("ctsy_tenant")) {
            if (!row.getBoolean("enable")) {
                continue;
            }
            for (DynamicObject org : row.getDynamicObjectCollection("orgentry")) {
                if (orgId != null && org.getLong("orgid") == orgId) {
                    CtsyTenant tenant = new CtsyTenant();
                    tenant.setTenantId(row.getString("tenantid"));
                    tenant.setAccountId(row.getLong("accountid"));
                    return tenant;
                }
            }
        }
        return null;
    }

    public static Map<Long, CtsyTenant> getCtsyTenant(List<Long> orgIds) {
        Map<Long, CtsyTenant> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            CtsyTenant tenant = getCtsyTenant(orgId);
            if (tenant != null) {
                result.put(orgId, tenant);
            }
        }
        return result;
    }
}
