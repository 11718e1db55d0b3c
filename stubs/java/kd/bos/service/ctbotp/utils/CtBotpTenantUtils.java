// Stand-in for the host platform: a partner tenant's row (ctsy_tenant) by tenant id and account.
package kd.bos.service.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class CtBotpTenantUtils {
    public static DynamicObject getTenantInfoById(String tenantId, String accountId) {
        for (DynamicObject row : Store.all("ctsy_tenant")) {
            if (tenantId.equals(row.getString("tenantid")) && String.valueOf(row.getLong("accountid")).equals(accountId)) {
                return row;
            }
        }
        return null;
    }
}
