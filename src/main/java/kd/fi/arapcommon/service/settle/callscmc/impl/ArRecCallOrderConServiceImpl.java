/*
 * Groups the settlement record entries linked to each receivable-type main bill detail entry by a
 * dimension key taken from the linked receipt bill, and builds the per-receipt parameters used
 * when write-back amounts are reversed. prepareAsstParam fills the inherited asstBillMap and
 * asstBillEntryMap with ar_receivedbill and cas_recbill data. prepareAsstSameDimensionParam and
 * buildAsstParam then read those maps, so the loading step must come first or their lookups return
 * null and the field reads fail. Records come from the inherited settleRecordsMap, keyed by detail
 * entry id when the scheme's settle entry param is 1 and by plan entry id otherwise. Main bills
 * flagged istransfer are rejected.
 */
package kd.fi.arapcommon.service.settle.callscmc.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.service.settle.SettleVersionServiceHelper;
import kd.fi.arapcommon.service.settle.callscmc.AbstractDimensionService;
import kd.fi.arapcommon.vo.CallSCMCParam;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;

/**
 * Dimension-based write-back service for receivable main bills whose settlement counterparts are
 * ar_receivedbill or cas_recbill receipts.
 */
public class ArRecCallOrderConServiceImpl extends AbstractDimensionService {

    @Override
    public void initParam(CallSCMCParam callSCMCParam) {
        super.initParam(callSCMCParam);
        // These are assigned after super.initParam, so these field names are the ones in effect
        // once initialisation ends.
        super.entryName = "entry";
        super.eSettleAmtName = "e_settledamt";
    }

    /**
     * 构造获取回写金额时所需的参数，包括当前结算核心单据分录对应的结算记录中的相同维度下的所有收款分录
     */
    @Override
    protected Map<Long, Map<String, List<SettleRecordEntryVO>>> prepareAsstSameDimensionParam() {

        //判断需要新老结算 true-新结算
        boolean isNewSettle = !SettleVersionServiceHelper.isOldVersion(mainBillMap.entrySet().iterator().next().getValue());
        Map<Long, Map<String, List<SettleRecordEntryVO>>> settleEntryIdToAsstSameDimensionMap = new HashMap<>(64);
        // The settle version is judged from the first main bill only, so every main bill in one
        // call goes through the same branch.
        if (isNewSettle) {
            logger.info("ArPayCallOrderConServiceImpl.prepareAsstSameDimensionParam use new settle");
            // Main bill id to detail entry id to split dimension id; used to link a detail entry
            // to the plan entries that share its split dimension.
            Map<Long, Map<Long, Long>> mainIdToDetailEntryIdToSplitDimension = new HashMap<>(8);
            // Main bill id to split dimension id to plan entry ids; built fully in this first pass
            // before any detail entry is resolved.
            Map<Long, Map<Long, List<Long>>> mainIdToSplitDimensionIdToPlanEntryIds = new HashMap<>(8);
            for (Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
                Long mainBillId = mainBillSet.getKey();
                DynamicObject mainBill = mainBillSet.getValue();
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                Map<Long, Long> detailEntryIdToSplitDimension = new HashMap<>(detailEntries.size());
                for (DynamicObject detailEntry : detailEntries) {
                    detailEntryIdToSplitDimension.put(detailEntry.getLong("id"), detailEntry.getLong("e_splitdimensionid"));
                }
                mainIdToDetailEntryIdToSplitDimension.put(mainBillId, detailEntryIdToSplitDimension);
                DynamicObjectCollection planEntries = mainBill.getDynamicObjectCollection("planentity");
                Map<Long, List<Long>> splitDimensionIdToPlanEntryIds = new HashMap<>(8);
                for (DynamicObject planEntry : planEntries) {
                    long planEntryId = planEntry.getLong("id");
                    long splitDimensionId = planEntry.getLong("p_splitdimensionid");
                    // Groups plan entries by split dimension, e.g. plan 11 (dim 5), 12 (dim 5), 13
                    // (dim 7) gives {5: [11, 12], 7: [13]}; the put also stores the list on the
                    // first hit.
                    List<Long> planEntryIds = splitDimensionIdToPlanEntryIds.get(splitDimensionId);
                    if (planEntryIds == null) {
                        planEntryIds = new ArrayList<>(1);
                        planEntryIds.add(planEntryId);
                    } else planEntryIds.add(planEntryId);
                    splitDimensionIdToPlanEntryIds.put(splitDimensionId, planEntryIds);
                }
                mainIdToSplitDimensionIdToPlanEntryIds.put(mainBillId, splitDimensionIdToPlanEntryIds);
            }
            // Second pass: the lookup maps above are complete, so each detail entry can now
            // collect its settlement record entries.
            for (Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
                Long mainBillId = mainBillSet.getKey();
                DynamicObject mainBill = mainBillSet.getValue();
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                for (DynamicObject detailEntry : detailEntries) {
                    long detailEntryId = detailEntry.getLong("id");
                    List<SettleRecordEntryVO> recordEntryS = new ArrayList<>(8);
                    // Param 1 takes the records stored under the detail entry id itself; otherwise
                    // the records come from plan entry ids.
                    if (1 == scheme.getSettleEntryParam()) {
                        List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(detailEntryId);
                        if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
                            recordEntryS.addAll(settleRecordsMap.get(detailEntryId));
                        }
                    } else {
                        Map<Long, Long> detailEntryIdToSplitDimension = mainIdToDetailEntryIdToSplitDimension.get(mainBillId);
                        Map<Long, List<Long>> splitDimensionIdToPlanEntryIds = mainIdToSplitDimensionIdToPlanEntryIds.get(mainBillId);
                        List<Long> planEntryIds = splitDimensionIdToPlanEntryIds.get(detailEntryIdToSplitDimension.get(detailEntryId));
                        // When no plan entry shares the detail entry's split dimension, the detail
                        // entry is skipped and gets no key in the result map.
                        if (planEntryIds == null) continue;
                        for (Long planEntryId : planEntryIds) {
                            List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(planEntryId);
                            if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
                                recordEntryS.addAll(settleRecordsMap.get(planEntryId));
                            }
                        }
                    }
                    // Reuses the grouping already stored under this detail entry id, or starts an
                    // empty one.
                    Map<String, List<SettleRecordEntryVO>> sameDimensionMap = settleEntryIdToAsstSameDimensionMap
                            .getOrDefault(detailEntryId, new HashMap<>(64));
                    for (SettleRecordEntryVO recordEntry : recordEntryS) {
                        String asstBillEntity = recordEntry.getBillEntity();
                        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
                        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
                        // The key is a plain concatenation with no separator; for an
                        // ar_receivedbill with biz type A, core bill type sm_salorder and match
                        // flag true it is "Asm_salordertrue".
                        String dimension = null;
                        if ("ar_receivedbill".equals(asstBillEntity)) {
                            String bizType = asstBill.getString("rectype.biztype");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");
                            dimension = bizType + eCoreBillType + isMatchCoreBill;
                        } else if ("cas_recbill".equals(asstBillEntity)) {
                            String bizType = asstEntry.getString("e_receivingtype.biztype");
                            boolean confirmLogo = asstBill.getBoolean("confirmlogo");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            long eCoreBillId = asstEntry.getLong("e_corebillid");
                            long eCoreBillEntryId = asstEntry.getLong("e_corebillentryid");
                            dimension = bizType + confirmLogo + eCoreBillType + eCoreBillId + eCoreBillEntryId;
                        }
                        // Entries of any other bill entity get no key and are left out of the
                        // grouping.
                        if (dimension == null) continue;
                        List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension,
                                new ArrayList<>(64));
                        sameDimensionEntrys.add(recordEntry);
                        sameDimensionMap.put(dimension, sameDimensionEntrys);
                    }
                    // Detail entries with no matching records still get an empty grouping map
                    // here.
                    settleEntryIdToAsstSameDimensionMap.put(detailEntryId, sameDimensionMap);
                }
            }
        } else {
            // Old settle: no split dimension matching, each detail entry in plan mode draws on
            // every plan entry of its bill.
            for (Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
                DynamicObject mainBill = mainBillSet.getValue();
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                DynamicObjectCollection planEntries = mainBill.getDynamicObjectCollection("planentity");
                // Plan entry ids are collected once per bill, so in plan mode all detail entries
                // of that bill receive the same record list.
                List<Long> planEntryIds = new ArrayList<>(planEntries.size());
                for (DynamicObject planEntry : planEntries) planEntryIds.add(planEntry.getLong("id"));
                for (DynamicObject detailEntry : detailEntries) {
                    long detailEntryId = detailEntry.getLong("id");
                    List<SettleRecordEntryVO> recordEntryS = new ArrayList<>(8);
                    if (1 == scheme.getSettleEntryParam()) {
                        List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(detailEntryId);
                        if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
                            recordEntryS.addAll(settleRecordsMap.get(detailEntryId));
                        }
                    } else {
                        for (Long planEntryId : planEntryIds) {
                            List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(planEntryId);
                            if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
                                recordEntryS.addAll(settleRecordsMap.get(planEntryId));
                            }
                        }
                    }
                    Map<String, List<SettleRecordEntryVO>> sameDimensionMap = settleEntryIdToAsstSameDimensionMap
                            .getOrDefault(detailEntryId, new HashMap<>(64));
                    for (SettleRecordEntryVO recordEntry : recordEntryS) {
                        String asstBillEntity = recordEntry.getBillEntity();
                        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
                        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
                        String dimension = null;
                        if ("ar_receivedbill".equals(asstBillEntity)) {
                            String bizType = asstBill.getString("rectype.biztype");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");
                            dimension = bizType + eCoreBillType + isMatchCoreBill;
                        } else if ("cas_recbill".equals(asstBillEntity)) {
                            String bizType = asstEntry.getString("e_receivingtype.biztype");
                            boolean confirmLogo = asstBill.getBoolean("confirmlogo");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            long eCoreBillId = asstEntry.getLong("e_corebillid");
                            long eCoreBillEntryId = asstEntry.getLong("e_corebillentryid");
                            dimension = bizType + confirmLogo + eCoreBillType + eCoreBillId + eCoreBillEntryId;
                        }
                        if (dimension == null) continue;
                        List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension,
                                new ArrayList<>(64));
                        sameDimensionEntrys.add(recordEntry);
                        sameDimensionMap.put(dimension, sameDimensionEntrys);
                    }
                    settleEntryIdToAsstSameDimensionMap.put(detailEntryId, sameDimensionMap);
                }
            }
        }
        // Detail entry id to dimension key to the record entries in that group.
        return settleEntryIdToAsstSameDimensionMap;
    }

    /**
     * 组装回冲预收所需的参数
     */
    @Override
    protected Map<String, Object> buildAsstParam(BigDecimal disposeAmt, SettleRecordEntryVO recordEntry) {
        // The amount key is always disposeAmt; the other keys depend on the receipt's bill entity.
        Map<String, Object> asstParamMap = new HashMap<>(16);
        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
        asstParamMap.put("amount", disposeAmt);
        // Any entity other than ar_receivedbill is read with cas_recbill field names.
        if ("ar_receivedbill".equals(recordEntry.getBillEntity())) {
            asstParamMap.put("bizType", asstBill.getString("rectype.biztype"));
            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");
            asstParamMap.put("isMatchCoreBill", isMatchCoreBill);
            // For a matched ar_receivedbill the core bill keys hold the receipt bill's own id and
            // entry id, while the cas_recbill branch takes them from the entry's core bill fields.
            if (isMatchCoreBill) {    // 匹配核心单据时，增加核心单据相关参数
                asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
                asstParamMap.put("recMainBillID", asstBill.getLong("id"));
                asstParamMap.put("recMainBillEntryID", asstEntry.getLong("id"));
            }
        } else {
            asstParamMap.put("bizType", asstEntry.getString("e_receivingtype.biztype"));
            asstParamMap.put("confirmLogo", asstBill.getBoolean("confirmlogo")); // 确认标识
            asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
            asstParamMap.put("recMainBillID", asstEntry.getLong("e_corebillid"));
            asstParamMap.put("recMainBillEntryID", asstEntry.getLong("e_corebillentryid"));
        }
        return asstParamMap;
    }

    /**
     * 准备辅助单据所需的数据
     */
    protected void prepareAsstParam(List<SettleRecordVO> settleRecords) {

        // Ids are split by entity; every entity other than ar_receivedbill is loaded as
        // cas_recbill. Repeated ids only repeat values inside the in filter.
        List<Long> asstCasRecIds = new ArrayList<>(64);
        List<Long> asstArRecIds = new ArrayList<>(64);

        //步骤一 遍历收集  预收信息
        for (SettleRecordVO settleRecord : settleRecords) {
            List<SettleRecordEntryVO> recordEntrys = settleRecord.getEntrys();
            for (SettleRecordEntryVO recordEntry : recordEntrys) {
                if ("ar_receivedbill".equals(recordEntry.getBillEntity())) {
                    asstArRecIds.add(recordEntry.getBillId());
                } else {
                    asstCasRecIds.add(recordEntry.getBillId());
                }
            }
        }

        //步骤二 批量加载结算辅助资料所需字段
        if (!asstArRecIds.isEmpty()) {
            // Only the fields read by the dimension key and buildAsstParam are selected.
            String selectors = "id,rectype,e_corebilltype,ismatchcorebill";
            DynamicObject[] asstBills = BusinessDataServiceHelper.load("ar_receivedbill", selectors, new QFilter[]{
                    new QFilter("id", "in", asstArRecIds)});
            for (DynamicObject asstBill : asstBills) {
                // Bills and entries of both entities are stored in the same two maps, keyed only
                // by id.
                asstBillMap.put(asstBill.getLong("id"), asstBill);
                DynamicObjectCollection entries = asstBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    asstBillEntryMap.put(entry.getLong("id"), entry);
                }
            }
        }

        if (!asstCasRecIds.isEmpty()) {
            String selectors = "id,receivingtype,confirmlogo,e_corebilltype,e_corebillid,e_corebillentryid,entry.id,e_receivingtype";
            DynamicObject[] asstBills = BusinessDataServiceHelper.load("cas_recbill", selectors, new QFilter[]{
                    new QFilter("id", "in", asstCasRecIds)});
            for (DynamicObject asstBill : asstBills) {
                asstBillMap.put(asstBill.getLong("id"), asstBill);
                DynamicObjectCollection entries = asstBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    asstBillEntryMap.put(entry.getLong("id"), entry);
                }
            }
        }
    }

    @Override
    protected boolean isMainBillLegal(DynamicObject mainBill) {
        // Main bills with istransfer set are rejected; every other main bill is accepted.
        return !mainBill.getBoolean("istransfer");
    }
}
