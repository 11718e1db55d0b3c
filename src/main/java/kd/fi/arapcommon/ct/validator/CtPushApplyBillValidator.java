/*
 * On the CT group tenant, rejects payment application bills pushed from financial payable bills
 * that were themselves generated by synchronization (billsrctype "21"). It maps each source bill
 * id to the applications that reference it. It then queries which of those source bills are
 * synchronized and flags every application tied to one of them.
 */
package kd.fi.arapcommon.ct.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 跨租户同步生成的财务应付单不允许下推付款申请单
 */
public class CtPushApplyBillValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 是否为cloudCT环境
        boolean isCt = CtBotpHelper.isCt();
        if (!isCt) {
            return;
        }
        boolean isGroup = CtBotpHelper.isGroupTenant();
        // All checking happens on the group tenant; other tenants pass without any check.
        if (isGroup) {
            //源单ID -> 付款申请单id
            Map<Long, Set<Long>> srcBillIdAndIds = new HashMap<>(8);
            for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
                DynamicObject dataEntity = extDataEntity.getDataEntity();
                String billSrcType = dataEntity.getString("billsrctype");
                String sourceBillType = dataEntity.getString("sourcebilltype");
                // Applications that were themselves synchronized, or whose source is not a
                // financial payable bill, are never flagged.
                if ("21".equals(billSrcType) || !"ap_finapbill".equals(sourceBillType)) {
                    //同步生单
                    continue;
                }
                //非集团自己创建单据、上游单据类型为应付单据
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    Long srcBillId = entry.getLong("e_srcbillid");
                    // Builds source id to set of application ids. For example, applications 7 and
                    // 8 both citing bill 100 give {100: {7, 8}}, and one application citing 100
                    // twice is stored once.
                    Set<Long> applies = srcBillIdAndIds.getOrDefault(srcBillId, new HashSet<>(8));
                    applies.add(dataEntity.getLong("id"));
                    srcBillIdAndIds.put(srcBillId, applies);
                }
            }
            if (srcBillIdAndIds.isEmpty()) {
                return;
            }
            //查询同步生成的上游财务应付单
            DynamicObjectCollection finApBills = QueryServiceHelper.query(
                    "ap_finapbill", "id",
                    new QFilter[]{new QFilter("id", "in", srcBillIdAndIds.keySet()),
                            new QFilter("billsrctype", "=", "21")});
            Set<Long> errorIds = new HashSet<>(8);
            //errorIds 根据源单ID -> 付款申请单id
            for (DynamicObject finApBill : finApBills) {
                // Every application linked to a returned synchronized bill is marked. For example,
                // if bill 100 is returned, applications 7 and 8 both fail.
                Set<Long> idSet = srcBillIdAndIds.get(finApBill.getLong("id"));
                if (idSet == null || idSet.isEmpty()) {
                    continue;
                }
                errorIds.addAll(idSet);
            }
            if (errorIds.isEmpty()) {
                return;
            }
            //校验结果
            for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
                DynamicObject dataEntity = extDataEntity.getDataEntity();
                if (!errorIds.contains(dataEntity.getLong("id"))) {
                    continue;
                }
                this.addErrorMessage(extDataEntity,
                        ResManager.loadKDString("跨租户同步生成的财务应付单在当前租户不允许下推付款申请单。", "CtPushApplyBillValidator_0", "fi-arapcommon"));
            }
        }
    }

}
