/*
 * For opening-balance bills being audited or unaudited, collects the organizations of the bills
 * that need checking and loads their AP or AR initialization records in one query. It then
 * attaches one fatal message to each selected bill. The message depends on whether the bill's
 * organization has finished initialization, whether the operation is an audit, and, for an
 * unaudit, the bill type. validate selects the bills and organizations. getOrgMsgMap builds the
 * texts keyed by organization id, and validate looks each bill up by its own organization id.
 */
package kd.fi.arapcommon.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 期初单据审核/反审核校验：
 * 按单据所属组织的初始化状态给出提示。
 */
public class PeriodAuditOrUnauditValidator extends AbstractValidator {

    @Override
    public void validate() {
        HashSet<String> billTypeSet = new HashSet<>(4);
        billTypeSet.add("ap_paidbill");
        billTypeSet.add("ap_finapbill");
        billTypeSet.add("ap_busbill");
        // Only the three listed AP keys use ap_init; any other entity key, for example
        // ar_finarbill, uses ar_init.
        String initKey = billTypeSet.contains(entityKey) ? "ap_init" : "ar_init";
        HashSet<Long> orgSet = new HashSet<>(dataEntities.length);
        List<ExtendedDataEntity> checkEntityList = new ArrayList<>(dataEntities.length);
        
        // Paid and received bills are always checked. Other bill types are checked only when their
        // isperiod flag is true.
        if ("ap_paidbill".equals(entityKey) || "ar_receivedbill".equals(entityKey)) {
            for (ExtendedDataEntity dataEntity : dataEntities){
                DynamicObject bill = dataEntity.getDataEntity();
                long orgId = bill.getLong("org.id");
                orgSet.add(orgId);
                checkEntityList.add(dataEntity);
            }
        }else {
            for (ExtendedDataEntity dataEntity : dataEntities){
                DynamicObject bill = dataEntity.getDataEntity();
                boolean isPeriod = bill.getBoolean("isperiod");
                if (isPeriod) {
                    long orgId = bill.getLong("org.id");
                    orgSet.add(orgId);
                    checkEntityList.add(dataEntity);
                }
            }
        }
        
        // When no bill was selected, the method returns before the initialization query, so no
        // messages are added.
        if (orgSet.isEmpty()) {
            return;
        }

        String initSelector = "id,org.name,isfinishinit";
        // A single load covers all collected organizations; the selector fetches only the id, the
        // organization name and the finished-initialization flag used below.
        DynamicObject[] initDatas = BusinessDataServiceHelper.load(initKey, initSelector, new QFilter[]{
                new QFilter("org", "in", orgSet)
        });
        HashMap<Long, String> orgMsgMap = getOrgMsgMap(initDatas);
        for (ExtendedDataEntity dataEntity : checkEntityList) {
            DynamicObject bill = dataEntity.getDataEntity();
            long orgId = bill.getLong("org.id");
            String msg = orgMsgMap.get(orgId);
            // Every bill kept in checkEntityList gets a fatal message, whichever branch applies.
            addFatalErrorMessage(dataEntity, msg);
        }
    }

    private HashMap<Long, String> getOrgMsgMap(DynamicObject[] initDatas) {
        // The comparison ignores case, and every operate key other than audit takes the unaudit
        // branch below.
        boolean isAuditOp = "audit".equalsIgnoreCase(getOperateKey());
        HashMap<Long, String> orgMsgMap = new HashMap<Long, String> (initDatas.length);
        if (isAuditOp) {
            // 审核：按组织是否已结束初始化给出提示，已结束初始化时提示中带组织名称
            for (DynamicObject initData : initDatas) {
                        // When initialization is finished, the organization name fills the %s
                        // placeholder; otherwise the message is the same for every organization.
                        if (initData.getBoolean("isfinishinit")) {
                            orgMsgMap.put(initData.getLong("org.id"),
                                ResManager.loadKDString("结算组织“%s”：已结束初始化，期初单据已自动审核。", "PeriodBillAuditValidator_0", "fi-arapcommon"
                            , new Object[] { initData.getString("org.name") }));
                        } else {
                            orgMsgMap.put(initData.getLong("org.id"),
                                ResManager.loadKDString("结束初始化将自动审核期初单据。", "PeriodBillAuditValidator_1", "fi-arapcommon"));
                        }
            }

        } else {
            for (DynamicObject initData : initDatas) {
                        long orgId = initData.getLong("org.id");
                        String orgName = initData.getString("org.name");
                        // During an unaudit, a finished organization gets one message naming it,
                        // whatever the bill type.
                        if (initData.getBoolean("isfinishinit")) {
                            orgMsgMap.put(orgId, ResManager.loadKDString("结算组织“%s”：已结束初始化，反初始化将自动反审核期初单据。", "PeriodBillAuditValidator_2", "fi-arapcommon",
                                new Object[] {orgName}));
                        } else {
                            // 未结束初始化：按单据类型提示反审核未成功的可能原因
                            switch (entityKey) {
                                case "ap_paidbill":
                                    orgMsgMap.put(orgId, ResManager.loadKDString("反初始化自动反审核期初单据，若单据状态仍为已付款请检查：1.存在下游单据；2.单据已生成凭证；3.单据已关联生成结算记录。请检查无误后再次尝试反初始化。", "PeriodBillAuditValidator_3", "fi-arapcommon"));
                                    break;
                                case "ar_receivedbill":
                                    orgMsgMap.put(orgId, ResManager.loadKDString("反初始化自动反审核期初单据，若单据状态仍为已收款请检查：1.存在下游单据；2.单据已生成凭证；3.单据已关联生成结算记录；4.单据已匹配核心单据。请检查无误后再次尝试反初始化。", "PeriodBillAuditValidator_4", "fi-arapcommon"));
                                    break;
                                case "ap_busbill":
                                case "ar_busbill":
                                    orgMsgMap.put(orgId, ResManager.loadKDString("反初始化会自动反审核期初单据，若单据状态仍为已审核请检查：1.存在下游单据；2.单据已生成凭证。请检查无误后再次尝试反初始化。", "PeriodBillAuditValidator_5", "fi-arapcommon"));
                                    break;
                                case "ap_finapbill":
                                case "ar_finarbill":
                                    orgMsgMap.put(orgId, ResManager.loadKDString("反初始化会自动反审核期初单据，若单据状态仍为已审核请检查：1.存在下游单据；2.单据已生成凭证；3.单据已关联生成核销记录；4.单据已关联生成结算记录。请检查无误后再次尝试反初始化。", "PeriodBillAuditValidator_6", "fi-arapcommon"));
                                    break;
                            }
                        }
                
            }
        }
        // Holds at most one message per initialization record, keyed by organization id.
        return orgMsgMap;
    }
}
