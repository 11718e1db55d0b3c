/*
 * After a receivable bill is unsubmitted, the unsubmit is replayed on partner account sets through
 * CtBotpHelper. onAddValidators sets an option variable, and onPreparePropertys loads the fields
 * that endOperationTransaction reads. endOperationTransaction splits the bills by billsrctype.
 * Bills of type "21" send their entry e_srcsysbillid values to each tenant that
 * getCtsyTenantByBills groups them under. All other bills send the ids found by
 * getDirtBillLkDownIds to the tenant from getCtGroupsyTenant. Nothing is sent when isCt() is false
 * or when the option variable ctSyncOp is "true".
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * 应收单反提交操作插件
 */
public class CtFinArUnSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        OperateOption option = this.getOption();
        // Stores the string "false" under ischeckctbotplk on this operation's option, so any later
        // step of the same operation that reads that variable sees it.
        option.setVariableValue("ischeckctbotplk", "false");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // billsrctype drives the split below, and the entry field e_srcsysbillid is read for type
        // "21" bills, so both must be loaded here.
        fieldKeys.add("billsrctype");
        fieldKeys.add("isperiod");
        fieldKeys.add("e_srcsysbillid");
    }

    /**
     * 反提交后操作
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        if(!CtBotpHelper.isCt()){
            return;
        }
        Map<String, String> paramMap = this.getOption().getVariables();
        String ctSyncOp = paramMap.get("ctSyncOp");
        // An option that carries ctSyncOp "true" makes this call send no unsubmit to any tenant.
        if ("true".equals(ctSyncOp)) {
            return;
        }
        List<DynamicObject> needCtSync2Erpbills = new ArrayList<>(entities.length);
        List<DynamicObject> needCtSync2Centerbills = new ArrayList<>(entities.length);
        // The match is exact, so a null billsrctype counts as not "21". For example, bills typed
        // "21", "10" and null put one bill in needCtSync2Erpbills and two in
        // needCtSync2Centerbills.
        for (DynamicObject bill : entities) {
            String billsrctype = bill.getString("billsrctype");
            // 来源类型为21的同步到下级账套，其余同步到中心账套
            if (!"21".equals(billsrctype)) {
                needCtSync2Centerbills.add(bill);
            } else {
                needCtSync2Erpbills.add(bill);
            }
        }

        if (needCtSync2Erpbills.size() > 0) {
            List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(needCtSync2Erpbills);
            for (TenantParam tenantParam : TenantParamList) {
                CtsyTenant tenant = tenantParam.getTenant();
                List<DynamicObject> bills = tenantParam.getBills();
                Set<Long> erpBillIds = new HashSet<>(entities.length);
                DynamicObjectCollection entrys;
                for (DynamicObject bill : bills) {
                    entrys = bill.getDynamicObjectCollection("entry");
                    for (DynamicObject entry : entrys) {
                        String e_srcsysbillid = entry.getString("e_srcsysbillid");
                        // Entries with an empty source id are skipped. Long.valueOf on a
                        // non-numeric value throws NumberFormatException, which ends the method
                        // before later tenants are reached.
                        if (ObjectUtils.isEmpty(e_srcsysbillid)) {
                            continue;
                        }
                        erpBillIds.add(Long.valueOf(e_srcsysbillid));
                    }
                }
                CtBotpHelper.ctSyncDoOp(tenant, "ar_finarbill", "unsubmit", erpBillIds);
            }
        }

        if (needCtSync2Centerbills.size() > 0) {
            List<Long> billIds = needCtSync2Centerbills.stream().map(e1 -> e1.getLong("id")).collect(Collectors.toList());
            List<Long> erpBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), "ar_finarbill", billIds);
            CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
            if (tenant == null) {
                return;
            }
            // The HashSet drops repeated ids from the lookup, so [5, 5, 7] is sent as {5, 7}. A
            // null group tenant returns before this send.
            CtBotpHelper.ctSyncDoOp(tenant, "ar_finarbill", "unsubmit", new HashSet<>(erpBillIds));
        }
    }
}
