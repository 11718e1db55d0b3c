/*
 * Asks another tenant to run an operation by posting to its web API inside a BaseECService step.
 * doExecute builds a CtsyTenant from the tenant code and account id in the CommonParam and posts
 * the jsonParam map to apiUrl through CtBotpHelper.doPostWebApi; the response is not read, and
 * null is returned. As an IdempotentService, it also supplies the properties used to recognise
 * repeated calls.
 */
package kd.fi.arapcommon.ct.service;

import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.kdtx.ec.service.DefaultECServiceIdempotentProperties;

/**
 * 分账套 去下游执行操作  如 审核、撤销等
 */
public class CtSyncDoOperationECService extends BaseECService implements IdempotentService {

    @Override
    protected DtxResponse doExecute(Object ecParam, Object trxInfoParam) throws Exception {
        CommonParam param = (CommonParam) ecParam;
        String tenantCode = param.getString("tenantCode");
        Long accountId = param.getLong("accountId");
        String apiUrl = param.getString("apiUrl");
        Map<String, Object> jsonParam = (Map<String, Object>) param.get("jsonParam");
        CtsyTenant tenant = new CtsyTenant();
        tenant.setTenantId(tenantCode);
        tenant.setAccountId(accountId);
        // The map is written to JSON and parsed back, so the posted body is a fresh Map holding
        // the JSON form of each value rather than the original objects.
        String body = SerializationUtils.toJsonString(jsonParam);
        CtBotpHelper.doPostWebApi(tenant, apiUrl, SerializationUtils.fromJsonString(body, Map.class));
        return null;
    }

    @Override
    public IdempotentProperties getIdempotentProperties(Object param, Object dtxInfoItem) {
        return DefaultECServiceIdempotentProperties.generate(this.getClass().getName(), param);
    }
}
