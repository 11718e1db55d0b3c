/*
 * Forwards an "audit" operation for ar_busbill bills after their audit transaction, but only for
 * bills whose billsrctype is "21". It does nothing unless CtBotpHelper.isCt and isGroupTenant both
 * return true. endOperationTransaction filters the bills. ctSyncAudit then groups them by tenant,
 * collects the non-empty e_srcsysbillid values of their entries, and calls ctSyncDoOp once per
 * group that has at least one id.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

public class CtBusArAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // billsrctype is read by the filter in endOperationTransaction and e_srcsysbillid by
        // ctSyncAudit, so both must be among the loaded fields.
        fieldKeys.add("billsrctype");
        fieldKeys.add("e_srcsysbillid");
        fieldKeys.add("isadjust");
    }

    /**
     * 审核成功后，根据下推关系,通过中台服务触发旧云的审核,将下游单据审核
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        // 是否集团多组织合并
        if (!CtBotpHelper.isCt()) {
            return;
        }
        // 非集团不处理
        if (!CtBotpHelper.isGroupTenant()) {
            return;
        }
        // 过滤出中台推送的单据
        List<DynamicObject> ctSyncbills = new ArrayList<>(entities.length);
        // For example, source types "21", "10", "21" keep the first and third bills; a null
        // billsrctype is dropped.
        for (DynamicObject bill : entities) {
            // 单据来源类型
            String billsrctype = bill.getString("billsrctype");
            // 中心来源
            if ("21".equals(billsrctype)) {
                ctSyncbills.add(bill);
            }
        }
        // 审核处理
        ctSyncAudit(ctSyncbills);
    }

    /**
     * 审核处理
     *
     * @param ctSyncbills 中台单据
     */
    private void ctSyncAudit(List<DynamicObject> ctSyncbills) {
        // Returns before the tenant lookup when no bill passed the filter, so getCtsyTenantByBills
        // is not called with an empty list.
        if (ctSyncbills.size() == 0) {
            return;
        }
        List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(ctSyncbills);
        for (TenantParam tenantParam : TenantParamList) {
            // 获取下游单据id
            List<DynamicObject> bills = tenantParam.getBills();
            // One set per group, so duplicate ids from several entries or bills collapse to one.
            Set<Long> erpBillIds = new HashSet<>(bills.size());
            for (DynamicObject bill : bills) {
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entrys) {
                    //  获取推送的originid
                    String e_srcsysbillid = entry.getString("e_srcsysbillid");
                    if (ObjectUtils.isEmpty(e_srcsysbillid)) {
                        continue;
                    }
                    // A value that is not a decimal long makes Long.valueOf throw
                    // NumberFormatException, ending the method before any later group is sent.
                    erpBillIds.add(Long.valueOf(e_srcsysbillid));
                }
            }
            // Groups whose entries carry no source id are skipped, so ctSyncDoOp is not called
            // with an empty set here.
            if (erpBillIds.size() > 0) {
                // 构建ctsync客户端
                CtsyTenant tenant = tenantParam.getTenant();
                // 调旧云的审核接口
                CtBotpHelper.ctSyncDoOp(tenant, "ar_busbill", "audit", erpBillIds);
            }
        }
    }
}
