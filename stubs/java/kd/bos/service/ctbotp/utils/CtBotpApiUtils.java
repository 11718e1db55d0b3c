// Stand-in for the host platform: the plain post to a partner tenant's web API (JSON text in and out, run against
// that tenant's store like CtsyApiDispatchServiceHelper), and the address of a tenant's site: its "url" in the
// tenant info, which a setting points at this machine.
package kd.bos.service.ctbotp.utils;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.TenantApis;
import kd.bos.stub.Tenants;

public class CtBotpApiUtils {
    @SuppressWarnings("unchecked")
    public static String post(String tenantId, String accountId, String apiPath, String body) {
        Map<String, Object> map = JSON.parseObject(body, Map.class);
        return JSON.toJSONString(Tenants.call(tenantId, () -> TenantApis.dispatch(apiPath, map)));
    }

    public static String getUrl(DynamicObject tenantInfo) {
        return tenantInfo == null ? null : tenantInfo.getString("url");
    }
}
