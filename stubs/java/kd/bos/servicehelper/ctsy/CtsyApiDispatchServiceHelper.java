// Stand-in for the host platform: calls a web API of a partner tenant; it runs against that tenant's store
// (kd.bos.stub.Tenants, kd.bos.stub.TenantApis) and answers a map {status, message, data}.
package kd.bos.servicehelper.ctsy;

import java.util.Map;

import kd.bos.stub.TenantApis;
import kd.bos.stub.Tenants;

public class CtsyApiDispatchServiceHelper {
    public static Object invokeWebApi(String tenantId, String accountId, String apiPath, Map<String, Object> body) {
        return Tenants.call(tenantId, () -> TenantApis.dispatch(apiPath, body));
    }
}
