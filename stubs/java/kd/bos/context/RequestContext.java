// Stand-in for the host platform: the context of the current request: user, organisation, tenant, account and
// language. The stand-in has one context; the tenant is the store's current tenant.
package kd.bos.context;

import kd.bos.lang.Lang;
import kd.bos.stub.Store;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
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
        return Store.tenant();
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }

    public String getTraceId() {
        return "trace-" + Thread.currentThread().getId();
    }
}
