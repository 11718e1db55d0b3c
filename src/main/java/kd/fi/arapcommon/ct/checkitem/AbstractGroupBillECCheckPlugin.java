/*
 * Period-close check that runs only when collaboration is on and the current tenant is the group
 * tenant. It asks a subclass for one organization's bill ids in the period. It then resolves that
 * organization's tenant and account and sends the ids to the check service that matches the
 * subclass's entity. execute runs these steps in a fixed order: the two tenant gates, then
 * getBillIds, then the tenant lookup, then the service call. Any entries the service returns
 * become failure messages; every other path ends in success.
 */
package kd.fi.arapcommon.ct.checkitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.ext.fi.fcm.CheckContext;
import kd.bos.ext.fi.fcm.CheckResult;
import kd.bos.ext.fi.fcm.IClosePeriodCheckPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.DataECCheckParam;
import kd.fi.arapcommon.ct.service.check.CtDataECCheckServiceFactory;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;

public abstract class AbstractGroupBillECCheckPlugin implements IClosePeriodCheckPlugin {

    private static Log logger = LogFactory.getLog(AbstractGroupBillECCheckPlugin.class);

    @Override
    public CheckResult execute(CheckContext context) throws Throwable {
        logger.info("AbstractGroupBillECCheckPlugin-execute-context:" + context);
        CheckResult checkResult = new CheckResult();
        // 协同相关，非协同直接返回
        if (!CtBotpHelper.isCt()) {
            checkResult.setIsSuccess(true);
            return checkResult;
        }
        logger.info(this.getClass().getSimpleName() + "-begin");
        // 是否集团账套
        if (!CtBotpHelper.isGroupTenant()) {
            checkResult.setIsSuccess(true);
            logger.info(this.getClass().getName() + "-isNotGroupTenant");
            return checkResult;
        }
        Long orgId = context.getOrgId();
        List<Long> billIds = getBillIds(context);
        logger.info("AbstractGroupBillECCheckPlugin-getBillIds:" + billIds.size());
        // With no ids the tenant lookup and service call are skipped, and control falls through to
        // the success result at the end.
        if (ObjectUtils.isEmpty(billIds)) {
            checkResult.setIsSuccess(true);
            logger.info(this.getClass().getSimpleName() + "-billIds is empt");
        } else {
            // The tenant and account come from the context organization, so the service checks the
            // bills against that organization's own tenant.
            CtsyTenant ctsyTenant = getTenantByOrgId(orgId);
            DataECCheckParam param = new DataECCheckParam();
            param.setBillEntity(getEntity());
            param.setBillIds(billIds);
            param.setTenantId(ctsyTenant.getTenantId());
            param.setAccountId(ctsyTenant.getAccountId());

            // getEntity feeds both the param and the factory lookup, so the chosen service always
            // matches the bill entity in the param.
            ICtDataECCheckService checkService = CtDataECCheckServiceFactory.getService(getEntity());
            logger.info("AbstractGroupBillECCheckPlugin-DataECCheckParam:" + param);
            //<billId,msg>
            Map<Long, String> checkMap = checkService.check(param);
            logger.info("AbstractGroupBillECCheckPlugin-checkMap:" + checkMap);
            // The map holds one message per bill id, so two flagged bills give a failed result
            // with two messages.
            if (!checkMap.isEmpty()) {
                checkResult.setIsSuccess(false);
                checkResult.setMessages(new ArrayList<>(checkMap.values()));
                return checkResult;
            }
        }
        checkResult.setIsSuccess(true);
        return checkResult;
    }

    private CtsyTenant getTenantByOrgId(Long orgId) {
        return CtBotpHelper.getCtsyTenant(orgId);
    }

    /**
     * Subclasses load the period's bill objects with display fields; execute works only from ids.
     */
    protected abstract List<DynamicObject> getBills(CheckContext context);

    /**
     * Subclasses return primary keys of the bills to check; an empty list makes execute report
     * success.
     */
    protected abstract List<Long> getBillIds(CheckContext context);

    /**
     * Entity key that goes into the param and picks the check service from the factory.
     */
    protected abstract String getEntity();
}
