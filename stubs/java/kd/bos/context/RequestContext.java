// Stand-in for the host platform: the context of the current request (one per thread): user, organisation,
// tenant, account, language and trace id. The user id starts from the setting "request.userid" (a system
// property), 1 when unset. The tenant is the store's current tenant (kd.bos.stub.Store); the account is that
// tenant's "accountid" in its own ctsy_tenant row ("0" when it has none).
package kd.bos.context;

import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.stub.Store;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final String traceId = UUID.randomUUID().toString();
    private long currUserId = Long.getLong("request.userid", 1L);
    private long orgId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return Store.tenant();
    }

    public String getAccountId() {
        for (DynamicObject row : Store.all("ctsy_tenant")) {
            if (Store.tenant().equals(row.getString("tenantid"))) {
                return String.valueOf(row.getLong("accountid"));
            }
        }
        return "0";
    }

    public Lang getLang() {
        // Always zh_CN in this stub; the host gives the current request's language.
        return Lang.zh_CN;
    }

    public String getTraceId() {
        return traceId;
    }
}
