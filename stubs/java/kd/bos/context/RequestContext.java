// Stand-in for the host platform: the context of the current request. The tenant is the store's current tenant
// (kd.bos.stub.Store); the account is that tenant's "accountid" in its own enabled ctsy_tenant row ("0" when it has
// none); the trace id is fixed per thread.
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private final String traceId = Long.toHexString(Store.genId());

    public static RequestContext get() {
        return CURRENT.get();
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

    public String getTraceId() {
        return traceId;
    }
}
