/*
 * After payment bills are unsubmitted, the unsubmit is replayed on partner account sets. Bills
 * whose billsrctype is not "21" are looked up with getDirtBillLkDownIds and sent to the group
 * tenant. Bills of type "21" are grouped per tenant by getCtsyTenantByBills, looked up with
 * getUpBillLkRownIds and sent to that tenant. onPreparePropertys loads billsrctype so the split
 * can read it, and the ids before and after each lookup are logged.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * 付款单反提交操作插件
 */
public class CtFinPaidBillUnSubmitOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(CtFinPaidBillUnSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
    }

    /**
     * 反提交后操作
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if(!CtBotpHelper.isCt()){
            return;
        }
        // An operation that a partner's sync started (ctSyncOp "true") sends nothing back.
        if ("true".equals(this.getOption().getVariables().get("ctSyncOp"))) {
            return;
        }
        DynamicObject[] entities = e.getDataEntities();
        List<DynamicObject> needCtSync2Erpbills = new ArrayList<>(entities.length);
        List<DynamicObject> needCtSync2Centerbills = new ArrayList<>(entities.length);
        for (DynamicObject bill : entities) {
            String billsrctype = bill.getString("billsrctype");
            // The split uses an exact string match, so a missing billsrctype is treated as not
            // "21" and the bill goes to the center list.
            if (!"21".equals(billsrctype)) {
                needCtSync2Centerbills.add(bill);
            } else {
                needCtSync2Erpbills.add(bill);
            }
        }
        if (needCtSync2Centerbills.size() > 0) {
            List<Long> billIds = needCtSync2Centerbills.stream().map(e1 -> e1.getLong("id")).collect(Collectors.toList());
            logger.info("needCtSync2Centerbills billid is " + billIds);
            List<Long> erpBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), "ap_paidbill", billIds);
            logger.info("select CtSync2Centerbills billid is " + erpBillIds);
            CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
            if (tenant == null) {
                // Returning here also skips the "21" branch below, so with no group tenant no bill
                // in this call is synced.
                return;
            }
            // A HashSet collapses repeated ids from the lookup; e.g. [5, 5, 7] is sent as {5, 7}.
            CtBotpHelper.ctSyncDoOp(tenant, "ap_paidbill", "unsubmit", new HashSet<>(erpBillIds));
        }
        if (needCtSync2Erpbills.size() > 0) {
            List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(needCtSync2Erpbills);
            for (TenantParam tenantParam : TenantParamList) {
                CtsyTenant tenant = tenantParam.getTenant();
                List<Long> billIds = tenantParam.getBills().stream().map(e1 -> e1.getLong("id")).collect(Collectors.toList());
                logger.info("needCtSync2Erpbills billid is " + billIds);
                // Unlike the center branch, ids are looked up per tenant from the bills grouped
                // under it, and the returned set is passed on as is.
                Set<Long> tBillIds = CtBotpHelper.getUpBillLkRownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), "ap_paidbill", billIds);
                logger.info("select CtSync2Erpbills billid is " + tBillIds);
                CtBotpHelper.ctSyncDoOp(tenant, "ap_paidbill", "unsubmit", tBillIds);
            }

        }
    }
}
