/*
 * Runs a BaseECService step that calls another tenant's API: the CtsyTenant object arrives
 * ready-made in the CommonParam under "groupTenant". It is passed with apiUrl and the body map
 * straight to CtBotpHelper.ctSyncDoApi, and null is returned.
 */
package kd.fi.arapcommon.ct.service;

import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 分账套 下游核销作废应收应付
 */
public class CtWoffByInvECService extends BaseECService {


    @Override
    protected DtxResponse doExecute(Object ecParam, Object trxInfoParam) throws Exception {
        CommonParam param = (CommonParam) ecParam;
        CtsyTenant tenant = (CtsyTenant)param.get("groupTenant");  //上游租户
        String apiUrl = param.getString("apiUrl");   //接口地址
        Map<String, Object> body = (Map)param.get("body");
        CtBotpHelper.ctSyncDoApi(tenant, apiUrl, body);
        return null;
    }


}
