/*
 * Runs as a BaseECService step that pushes bills to another tenant: it reads the tenant code,
 * account id, rule id, entity key and bill ids from the CommonParam and hands them to
 * CtBotpHelper.push.
 */
package kd.fi.arapcommon.ct.service;

import java.util.List;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 分账套 同步单据到下游租户
 */
public class CtSyncBillECService extends BaseECService {

    @Override
    protected DtxResponse doExecute(Object ecParam, Object trxInfoParam) throws Exception {
        CommonParam param = (CommonParam) ecParam;
        String tenantCode = param.getString("tenantCode");
        String accountId = param.getString("accountId");
        String ruleId = param.getString("ruleId");
        String entityKey = param.getString("entityKey");
        List<Long> billIds = (List)param.get("billIds");
        // The single entity key fills both entity arguments of push, and the account id is passed
        // on as text.
        CtBotpHelper.push(tenantCode, accountId, entityKey, entityKey, ruleId, billIds);
        return null;
    }

}
