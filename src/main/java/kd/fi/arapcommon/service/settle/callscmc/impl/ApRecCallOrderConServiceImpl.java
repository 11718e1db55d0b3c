/*
 * Supplies the order-collaboration variant of the dimension service it extends. It names the
 * detail entry collection and its settled-amount field, loads the receipt bills referenced by
 * settle records, and groups the already settled records under each detail entry by a dimension
 * key. It also builds the parameter map for each record. prepareAsstParam fills asstBillMap and
 * asstBillEntryMap, which the grouping and buildAsstParam read by bill id and entry id, so that
 * loading has to happen before either runs for those records. Records are taken from
 * settleRecordsMap, keyed either by detail entry id or by plan entry id, depending on the scheme's
 * settle entry parameter.
 */
package kd.fi.arapcommon.service.settle.callscmc.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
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
 * description:订单协同结算
 */
public class ApRecCallOrderConServiceImpl extends AbstractDimensionService {


    //初始化分录名及已结算金额字段名
    @Override
    public void initParam(CallSCMCParam callSCMCParam) {
        // The field assignments come after the base call, so they replace whatever the base
        // initialisation leaves in entryName and eSettleAmtName. entryName is the collection read
        // from every main bill below.
        super.initParam(callSCMCParam);
        //明细信息分录
        super.entryName = "detailentry";
        super.eSettleAmtName = "settledamt";
    }

    /**
     * 作用:准备已结算结算记录数据，按明细分录及同维度分组
     *
     * @return java.util.Map<java.lang.Long, java.util.Map < java.lang.String, java.util.List < kd.fi.arapcommon.vo.SettleRecordEntryVO>>>
     */
    @Override
    protected Map<Long, Map<String, List<SettleRecordEntryVO>>> prepareAsstSameDimensionParam() {

        // The settle version is read from the first main bill only and decides the branch for all
        // bills. An empty mainBillMap makes next() throw NoSuchElementException.
        boolean isNewSettle = !SettleVersionServiceHelper.isOldVersion(mainBillMap.entrySet().iterator().next().getValue());

        //key:明细分录id，value:已结算结算记录数据
        //value的key:判断同维度识别
        //value的value：同维度的结算记录
        Map<Long, Map<String, List<SettleRecordEntryVO>>> settleEntryIdToAsstSameDimensionMap = new HashMap<>(64);

        //新结算，按拆分维度处理
        if (isNewSettle) {
            logger.info("ApRecCallOrderConServiceImpl.prepareAsstSameDimensionParam use new settle");
            //key:主单据id，value:key:明细分录id,value:拆分维度
            Map<Long, Map<Long, Long>> mainIdToDetailEntryIdToSplitDimension = new HashMap<>(8);
            //key:主单据id，value:key:拆分维度,value:计划子分录
            Map<Long, Map<Long, List<Long>>> mainIdToSplitDimensionIdToPlanEntryIds = new HashMap<>(8);
            //1.计划子分录，明细分录做成key-Value
            for (Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
                Long mainBillId = mainBillSet.getKey();
                DynamicObject mainBill = mainBillSet.getValue();
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                // Both lookup maps are kept per main bill id, so split dimension ids from
                // different bills are never mixed.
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

                    List<Long> planEntryIds;
                    // Plan entries that share a split dimension end up in one list. For plans 11
                    // and 12 on dimension 5 and plan 13 on dimension 6, the result is {5: [11,
                    // 12], 6: [13]}. The put after the branch stores a new list, or writes an
                    // existing list back onto itself.
                    if ((planEntryIds = splitDimensionIdToPlanEntryIds.get(splitDimensionId)) == null) {
                        planEntryIds = new ArrayList<>(1);
                        planEntryIds.add(planEntryId);
                    } else {
                        planEntryIds.add(planEntryId);
                    }
                    splitDimensionIdToPlanEntryIds.put(splitDimensionId, planEntryIds);
                }
                mainIdToSplitDimensionIdToPlanEntryIds.put(mainBillId, splitDimensionIdToPlanEntryIds);
            }
            //2.按明细分录归集结算记录
            for (Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
                Long mainBillId = mainBillSet.getKey();
                DynamicObject mainBill = mainBillSet.getValue();
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                for (DynamicObject detailEntry : detailEntries) {
                    long detailEntryId = detailEntry.getLong("id");
                    // With parameter 1 the list holds the entry's own records. Otherwise it holds
                    // the records of every plan entry on the same split dimension, so two detail
                    // entries both on dimension 5 each receive the records of plans 11 and 12.
                    List<SettleRecordEntryVO> recordEntryS = new ArrayList<>(8);

                    //参数为1时取明细结算记录，否则取同拆分维度下计划行的结算记录
                    if (1 == scheme.getSettleEntryParam()) {
                        List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(detailEntryId);
                        if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0)
                            recordEntryS.addAll(settleRecordsMap.get(detailEntryId));
                    } else {
                        //取出计划结算记录
                        Map<Long, Long> detailEntryIdToSplitDimension = mainIdToDetailEntryIdToSplitDimension.get(mainBillId);
                        Map<Long, List<Long>> splitDimensionIdToPlanEntryIds = mainIdToSplitDimensionIdToPlanEntryIds.get(mainBillId);
                        List<Long> planEntryIds = splitDimensionIdToPlanEntryIds.get(detailEntryIdToSplitDimension.get(detailEntryId));
                        // The continue skips the put at the end of this loop, so such a detail
                        // entry gets no key at all in the result. An entry that merely has no
                        // records still gets an empty map.
                        if (planEntryIds == null) {//该拆分维度下无计划行
                            continue;
                        }
                        for (Long planEntryId : planEntryIds) {
                            List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(planEntryId);
                            if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0)
                                recordEntryS.addAll(settleRecordsMap.get(planEntryId));
                        }
                    }
                    // An existing map is reused, so if the same detail entry id occurs in more
                    // than one main bill, its records accumulate in one map.
                    Map<String, List<SettleRecordEntryVO>> sameDimensionMap = settleEntryIdToAsstSameDimensionMap.getOrDefault(detailEntryId, new HashMap<>(64));

                    for (SettleRecordEntryVO recordEntry : recordEntryS) {
                        String asstBillEntity = recordEntry.getBillEntity();
                        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
                        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
                        //同维度识别：按辅助单据的业务类型、核心单据等信息分维度存放结算记录
                        String dimension = null;
                        // The key is a plain string concatenation of the fields, so a null field
                        // appears as the text null. For example, business type A, core bill type B
                        // and a matched flag give ABtrue. Records of any entity other than these
                        // two keep a null key and are dropped by the continue below.
                        if ("ar_receivedbill".equals(asstBillEntity)) {
                            String bizType = asstBill.getString("rectype.biztype");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");

                            dimension = bizType + eCoreBillType + isMatchCoreBill;
                        } else if ("cas_recbill".equals(asstBillEntity)) {
                            String bizType = asstEntry.getString("e_receivingtype.biztype");
                            String billStatus = asstBill.getString("billstatus");
                            String sourceBillType = asstBill.getString("sourcebilltype");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            long eCoreBillId = asstEntry.getLong("e_corebillid");
                            dimension = bizType + billStatus + sourceBillType + eCoreBillType + eCoreBillId;
                        }
                        if (dimension == null) {
                            continue;
                        }
                        // getOrDefault returns a fresh list for a new key, and the put stores it;
                        // for a known key the put writes back the same list.
                        List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension, new ArrayList<>(64));
                        sameDimensionEntrys.add(recordEntry);
                        sameDimensionMap.put(dimension, sameDimensionEntrys);
                    }
                    //设置明细行-同维度的结算记录
                    settleEntryIdToAsstSameDimensionMap.put(detailEntryId, sameDimensionMap);
                }
            }
        } else {
            //原逻辑
            for (Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
                DynamicObject mainBill = mainBillSet.getValue();
                DynamicObjectCollection detailEntries = mainBill.getDynamicObjectCollection(entryName);
                //业务单据的所有计划行
                DynamicObjectCollection planEntries = mainBill.getDynamicObjectCollection("planentity");
                // Plan entry ids are collected once per bill and shared by all of its detail
                // entries, with no split dimension filter. With plans 11 and 12, each detail entry
                // of the bill receives the records of both plans when the parameter is not 1.
                List<Long> planEntryIds = new ArrayList<>(planEntries.size());
                for (DynamicObject planEntry : planEntries) {
                    planEntryIds.add(planEntry.getLong("id"));
                }
                for (DynamicObject detailEntry : detailEntries) {
                    long detailEntryId = detailEntry.getLong("id");
                    List<SettleRecordEntryVO> recordEntryS = new ArrayList<>(8);

                    //参数为1时取明细结算记录，否则取单据所有计划行的结算记录
                    if (1 == scheme.getSettleEntryParam()) {
                        List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(detailEntryId);
                        if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0)
                            recordEntryS.addAll(settleRecordsMap.get(detailEntryId));
                    } else {
                        for (Long planEntryId : planEntryIds) {
                            List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(planEntryId);
                            if (settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0)
                                recordEntryS.addAll(settleRecordsMap.get(planEntryId));
                        }
                    }
                    // The grouping below repeats the new branch step for step, so the same
                    // dimension key rules appear in both places.
                    Map<String, List<SettleRecordEntryVO>> sameDimensionMap = settleEntryIdToAsstSameDimensionMap.getOrDefault(detailEntryId, new HashMap<>(64));

                    for (SettleRecordEntryVO recordEntry : recordEntryS) {
                        String asstBillEntity = recordEntry.getBillEntity();
                        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
                        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
                        //同维度识别：按辅助单据的业务类型、核心单据等信息分维度存放结算记录
                        String dimension = null;
                        if ("ar_receivedbill".equals(asstBillEntity)) {
                            String bizType = asstBill.getString("rectype.biztype");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");

                            dimension = bizType + eCoreBillType + isMatchCoreBill;
                        } else if ("cas_recbill".equals(asstBillEntity)) {
                            String bizType = asstEntry.getString("e_receivingtype.biztype");
                            String billStatus = asstBill.getString("billstatus");
                            String sourceBillType = asstBill.getString("sourcebilltype");
                            String eCoreBillType = asstEntry.getString("e_corebilltype");
                            long eCoreBillId = asstEntry.getLong("e_corebillid");
                            dimension = bizType + billStatus + sourceBillType + eCoreBillType + eCoreBillId;
                        }
                        if (dimension == null) {
                            continue;
                        }
                        List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension, new ArrayList<>(64));
                        sameDimensionEntrys.add(recordEntry);
                        sameDimensionMap.put(dimension, sameDimensionEntrys);
                    }
                    //设置明细行-同维度的结算记录
                    settleEntryIdToAsstSameDimensionMap.put(detailEntryId, sameDimensionMap);
                }
            }
        }

        //返回处理好的数据 key:明细分录id，value:已结算结算记录数据 value的key:判断同维度识别 value的value：同维度的结算记录
        return settleEntryIdToAsstSameDimensionMap;
    }

    /**
     * 作用: 按辅助单据类型构造入参
     *
     * @param disposeAmt
     * @param recordEntry
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    @Override
    protected Map<String, Object> buildAsstParam(BigDecimal disposeAmt, SettleRecordEntryVO recordEntry) {
        // Reads the receipt bill and entry loaded by prepareAsstParam and returns a map whose keys
        // depend on the bill entity, with amount always set to disposeAmt. Every entity other than
        // ar_receivedbill takes the cashier branch here, whereas the grouping drops records of
        // unknown entities.
        Map<String, Object> asstParamMap = new HashMap<>(16);
        DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
        DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
        //本次处理金额
        asstParamMap.put("amount", disposeAmt);
        //如果为收款单
        if ("ar_receivedbill".equals(recordEntry.getBillEntity())) {
            // The same business type value is written under two keys.
            asstParamMap.put("recbill_rectype_biztype", asstBill.getString("rectype.biztype"));
            asstParamMap.put("bizType", asstBill.getString("rectype.biztype"));
            boolean isMatchCoreBill = asstEntry.getBoolean("ismatchcorebill");
            asstParamMap.put("isMatchCoreBill", isMatchCoreBill);
            // Core bill keys are added only for matched entries. recMainBillID and
            // recMainBillEntryID carry the receipt bill's own id and entry id, while the cashier
            // branch passes the core bill id taken from the entry.
            if (isMatchCoreBill) {
                asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
                asstParamMap.put("recMainBillID", asstBill.getLong("id"));
                asstParamMap.put("recMainBillEntryID", asstEntry.getLong("id"));
            }
        } else {
            //否则为出纳收款单
            asstParamMap.put("recbill_rectype_biztype", asstEntry.getString("e_receivingtype.biztype"));
            asstParamMap.put("bizType", asstEntry.getString("e_receivingtype.biztype"));
            asstParamMap.put("srcBillEntity", asstBill.getString("sourcebilltype"));
            asstParamMap.put("payBillStatus", asstBill.getString("billstatus"));
            asstParamMap.put("payMainBillEntity", asstEntry.getString("e_corebilltype"));
            asstParamMap.put("payMainBillID", asstEntry.getLong("e_corebillid"));
        }
        return asstParamMap;
    }

    //批量加载结算记录关联的辅助单据及其分录
    protected void prepareAsstParam(List<SettleRecordVO> settleRecords) {
        // Ids are split by entity: ar_receivedbill ids go to their own list and every other entity
        // is loaded as cas_recbill. An id used by several record entries is added once per entry.
        List<Long> asstCasRecIds = new ArrayList<>(64);
        List<Long> asstArRecIds = new ArrayList<>(64);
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
        if (!asstArRecIds.isEmpty()) {
            // The selector list limits the loaded fields, so any field later read from these bills
            // or entries in the grouping or in buildAsstParam must be listed here.
            String selectors = "id,rectype,e_corebilltype,ismatchcorebill";
            DynamicObject[] asstBills = BusinessDataServiceHelper.load("ar_receivedbill",
                    selectors, new QFilter[]{new QFilter("id", "in", asstArRecIds)});
            for (DynamicObject asstBill : asstBills) {
                // Bills and entries of both entities share asstBillMap and asstBillEntryMap, keyed
                // only by id, and a later put for the same id replaces the earlier value.
                asstBillMap.put(asstBill.getLong("id"), asstBill);

                DynamicObjectCollection entries = asstBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    asstBillEntryMap.put(entry.getLong("id"), entry);
                }
            }
        }
        if (!asstCasRecIds.isEmpty()) {
            // Covers the bill-level status and source type and the entry-level receiving type and
            // core bill fields that the cas_recbill branches read.
            String selectors = "id,receivingtype,e_corebilltype,e_corebillid,e_corebillentryid,entry.id,billstatus,sourcebilltype,e_receivingtype";
            DynamicObject[] asstBills = BusinessDataServiceHelper.load("cas_recbill", selectors,
                    new QFilter[]{new QFilter("id", "in", asstCasRecIds)});
            for (DynamicObject asstBill : asstBills) {
                asstBillMap.put(asstBill.getLong("id"), asstBill);

                DynamicObjectCollection entries = asstBill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    asstBillEntryMap.put(entry.getLong("id"), entry);
                }
            }
        }
    }

    /**
     * Returns false only when istanspay is true; every other main bill counts as legal.
     */
    @Override
    protected boolean isMainBillLegal(DynamicObject mainBill) {
        //跳过代垫单据
        return !mainBill.getBoolean("istanspay");
    }
}
