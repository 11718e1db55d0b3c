/*
 * Converts EAS settlement-record rows whose status is unproduced or previously failed into settle
 * records inside one transaction, and writes each row's outcome back to it. The rows are filtered
 * and locked, and one context preloads every bill their entries reference. Each row then goes
 * through an analyzer chosen by origin type, the VO-to-object converter, bill-info makeup and
 * common-field filling, which yields settle records, ID-mapping rows and extra bills. Any
 * exception in that per-row work is kept as a failure message instead of aborting the batch. After
 * the loop the code writes back statuses, saves records and journals, saves extra bills, replaces
 * mapping rows and links liquidation bills to their sources, in that order.
 */
package kd.fi.arapcommon.eas.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.eas.helper.EasSettleBillInfoMakeupHelper;
import kd.fi.arapcommon.eas.settle.IEasSettleRecordAnalysis;
import kd.fi.arapcommon.enums.EasRecordOriginTypeEnum;
import kd.fi.arapcommon.enums.EasRecordToXhStatusEnum;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.ArApHelper;
import kd.fi.arapcommon.helper.BillRelationBuilder;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.service.settle.convert.SettleRecordConverter;
import kd.fi.arapcommon.util.MD5;
import kd.fi.arapcommon.vo.EasSettleRecordContext;
import kd.fi.arapcommon.vo.SettleRecordVO;

/**
 * Holds no state besides the logger; each conversion call builds its own context and collections,
 * so calls share nothing through the instance.
 */
public class EasSettleRecordConvertService {

    private static final Log logger = LogFactory.getLog(EasSettleRecordConvertService.class);

    // 应收
    private static final String EAS_AR_SETTLE_RECORD_BOSTYPE = "3C41FD86";
    // 应付
    private static final String EAS_AP_SETTLE_RECORD_BOSTYPE = "2F368848";
    /**
     * Entity name of the ID-mapping table; its delete filter in insertDmwTableData uses the same
     * two bostype literals as the constants above.
     */
    private static final String DMW_EASIDCHANGE = "dmw_easidchange";

    /**
     * Returns the ids of the settle records built from the rows that converted, or an empty array
     * when the input is empty or no row passes the status filter. A failing row is written back as
     * failed and left out of the result, while an error outside the per-row loop rolls back the
     * whole batch and is rethrown.
     */
    public Long[] easRecordToXhRecord(DynamicObject[] easSettleRecords){
        logger.info("EasSettleRecordConvertService easRecordToXhRecord begin.");
        if (ObjectUtils.isEmpty(easSettleRecords)){
            return new Long[0];
        }
        List<DynamicObject> settleRecords = new ArrayList<>(64);
        // Joins or starts a transaction, so the lock, write-back and saves below commit or roll
        // back together.
        try (TXHandle tx = TX.required()) {
            try{
                logger.info("EasSettleRecordConvertService easRecordToXhRecord begin,easSettleRecords size :" + easSettleRecords.length);
                // 过滤完之后的
                easSettleRecords = Arrays.stream(easSettleRecords)
                        .filter(r -> EasRecordToXhStatusEnum.UNPRODUCE.getValue().equals(r.getString("xhrecordstatus"))
                        || EasRecordToXhStatusEnum.PRODUCEFAIL.getValue().equals(r.getString("xhrecordstatus")))
                        .toArray(DynamicObject[]::new);
                logger.info("EasSettleRecordConvertService easRecordToXhRecord filter later size : " + easSettleRecords.length);
                // Rows already produced are skipped silently; if all rows were skipped, nothing is
                // locked or saved.
                if (ObjectUtils.isEmpty(easSettleRecords)){
                    return new Long[0];
                }
                Set<Long> easRecordIds = Arrays.stream(easSettleRecords).map(r -> r.getLong("id")).collect(Collectors.toSet());
                // Locks the filtered EAS row ids within the transaction so two concurrent calls
                // cannot convert the same row into duplicate settle records.
                ConcurrencyCtrlUtil.addCtrlInTX("ap_eassettlerecord", "ap_eassettlerecord_settle_lock", easRecordIds, true);
                // Built once for all rows, so bill lookups are batched by entity instead of done
                // per row.
                EasSettleRecordContext recordContext = contextInit(easSettleRecords);
                Map<Long, String> failMessageMap = new HashMap<>(64);
                // Gathers, per bill entity, the extra bills produced by every successful row, so
                // each entity is saved once after the loop.
                Map<String/*单据实体*/, List<DynamicObject>> needSaveOtherBills = new HashMap<>(8);
                List<DynamicObject> easidChangeList = new ArrayList<>(16);
                for (DynamicObject easSettleRecord : easSettleRecords) {
                    try{
                        // The context's map is reused per row; clearing it keeps only this row's
                        // bills, so earlier rows are not merged twice and a failed row's bills are
                        // dropped at the next iteration.
                        recordContext.getNeedSaveOtherBillsMap().clear();
                        List<SettleRecordVO> settleRecordVOS = analysisEasRecord(easSettleRecord, recordContext);
                        if (ObjectUtils.isEmpty(settleRecordVOS)){
                            // An empty analysis, for example a FROMBILL row whose relation is not
                            // in the fin-self set, is treated as a failure of this row.
                            throw new KDBizException("Please confirm the integrity of the EAS intermediate table data. If there are no issues, please try again.");
                        }
                        DynamicObject[] tempSettleRecords = SettleRecordConverter.convertVO2Dyn(settleRecordVOS, false);
                        for (DynamicObject tempSettleRecord : tempSettleRecords) {
                            // The id is set before makeup and mapping so the mapping row's
                            // conparentid, the journals and the returned ids all refer to it.
                            tempSettleRecord.set("id", recordContext.getUniqueKey());
                            // 补充主单、第一个单
                            makeupMainAndAsstBillInfo(tempSettleRecord, recordContext);
                            // 公共字段赋值
                            settleRecordSetCommonValue(tempSettleRecord, easSettleRecord);
                        }
                        // 准备dmw数据
                        List<DynamicObject> tempEasidChangeList = prepareDmwDynamicObject(tempSettleRecords, easSettleRecord);
                        // Only EASRECORD-origin rows produce mapping rows; other origins return an
                        // empty list.
                        if (!ObjectUtils.isEmpty(tempEasidChangeList)){
                            easidChangeList.addAll(tempEasidChangeList);
                        }
                        // 处理需要保存的其他的单据
                        for (Map.Entry<String, List<DynamicObject>> entrySet : recordContext.getNeedSaveOtherBillsMap().entrySet()) {
                            List<DynamicObject> otherBills = needSaveOtherBills.getOrDefault(entrySet.getKey(), new ArrayList<>(16));
                            otherBills.addAll(entrySet.getValue());
                            needSaveOtherBills.put(entrySet.getKey(), otherBills);
                        }
                        // Records and extra bills are added only after all steps for the row
                        // succeeded; an exception before this point sends the row to
                        // failMessageMap and adds nothing from it.
                        settleRecords.addAll(Arrays.asList(tempSettleRecords));
                    }catch (Exception e){
                        // 异常直接把异常信息设置，后续回写Eas中间表
                        failMessageMap.put(easSettleRecord.getLong("id"), ArApHelper.getStackTraceMessage(e));
                    }
                }
                // 对失败和成功的两个表字段进行回写
                logger.info("EasSettleRecordConvertService easRecordToXhRecord failMessageMap ids is: " + failMessageMap.keySet());
                // Runs before the saves and inside the outer transaction, so a later save error
                // also rolls back the status write-back.
                writeBackEasSettleRecord(easSettleRecords, failMessageMap);
                logger.info("EasSettleRecordConvertService easRecordToXhRecord settleRecords is: " + settleRecords.size());
                if (!settleRecords.isEmpty()){
                    SaveServiceHelper.save(settleRecords.toArray(new DynamicObject[0]));
                    // 推日记账
                    JournalService journalService = new JournalService();
                    // Journals are pushed from the same array just saved, so they see the assigned
                    // ids.
                    journalService.pushAndSaveJournals(settleRecords.toArray(new DynamicObject[0]));
                }
                logger.info("EasSettleRecordConvertService easRecordToXhRecord needSaveOtherBills is: " + needSaveOtherBills.keySet());
                for (Map.Entry<String, List<DynamicObject>> entrySet : needSaveOtherBills.entrySet()) {
                    SaveServiceHelper.save(entrySet.getValue().toArray(new DynamicObject[0]));
                }
                // 保存Dmw_EasIdChange表
                insertDmwTableData(easidChangeList);
                // 保存反冲生成的释放单的关联关系
                saveLiquidateBotpRelation(needSaveOtherBills);
            }catch (Exception e){
                // Marks rollback and rethrows, so the caller gets the error and no ids are
                // returned.
                tx.markRollback();
                logger.error(e);
                throw e;
            }
        }
        // Built after the transaction block closes, from every record collected in the loop.
        Long[] successXhRecordIds = settleRecords.stream().map(r -> r.getLong("id")).toArray(Long[]::new);
        logger.info("EasSettleRecordConvertService easRecordToXhRecord end,successXhRecordIds is : " + Arrays.toString(successXhRecordIds));
        return successXhRecordIds;
    }

    /**
     * Deletes existing mapping rows with the same EAS parent ids and either bostype, then saves
     * the new ones, so converting a previously failed row again replaces its mapping rows instead
     * of duplicating them.
     */
    private void insertDmwTableData(List<DynamicObject> easidChangeList) {
        logger.info("EasSettleRecordConvertService insertDmwTableData easidChangeList is : " + easidChangeList.size());
        if (easidChangeList.isEmpty()){
            return;
        }
        try (TXHandle tx = TX.requiresNew("insertDmwTableData")) {
            try{
                Set<String> easRecordIds = easidChangeList.stream().map(bill -> bill.getString("easparentid")).collect(Collectors.toSet());
                QFilter filter = new QFilter("easparentid", "in", easRecordIds);
                filter.and(new QFilter("bostype", "in", Arrays.asList("2F368848", "3C41FD86")));
                DeleteServiceHelper.delete(DMW_EASIDCHANGE, new QFilter[]{filter});
                SaveServiceHelper.save(easidChangeList.toArray(new DynamicObject[0]));
            }catch (Exception exc){
                logger.info("EasSettleRecordConvertService insertDmwTableData error : " + exc.getMessage());
                tx.markRollback();
                throw exc;
            }
        }
        logger.info("EasSettleRecordConvertService insertDmwTableData end.");
    }

    /**
     * Groups entry bill ids by bill entity across all rows: entries (X,1), (X,2), (Y,1) give
     * {X:{1,2}, Y:{1}}; duplicates collapse in the sets.
     */
    private EasSettleRecordContext contextInit(DynamicObject[] easSettleRecords) {
        EasSettleRecordContext recordContext = new EasSettleRecordContext();
        Map<String, Set<Long>> billEntity4BillIds = new HashMap<>(8);
        for (DynamicObject easSettleRecord : easSettleRecords) {
            DynamicObjectCollection entry = easSettleRecord.getDynamicObjectCollection("entry");
            for (DynamicObject row : entry) {
                String billEntity = row.getString("e_billentity");
                Set<Long> billIds = billEntity4BillIds.getOrDefault(billEntity, new HashSet<>(64));
                billIds.add(row.getLong("e_billid"));
                billEntity4BillIds.put(billEntity, billIds);
            }
        }
        // 批量获取单据信息到上下文中
        EasSettleBillInfoMakeupHelper.getBillMapInfo(billEntity4BillIds, recordContext);
        return recordContext;
    }

    /**
     * Chooses the analyzer by origin type. FROMBILL uses the fin-self analyzer only for relations
     * in the fin-self set; EASRECORD uses a key joining the distinct entry entities in order, so
     * entities A, B, A give "A-B"; EASLIQUIDATE uses "easliquidate-" plus the relation. Any other
     * case returns an empty list.
     */
    private List<SettleRecordVO> analysisEasRecord(DynamicObject easSettleRecord, EasSettleRecordContext recordContext) {
        List<SettleRecordVO> settleRecordEasVOS = new ArrayList<>(64);
        Set<String> finSelfAnalysisSettleRelation = getEasRecordFinSelfAnalysisSettleRe();
        String originType = easSettleRecord.getString("origintype");
        String settleRelation = easSettleRecord.getString("settlerelation");
        if (EasRecordOriginTypeEnum.FROMBILL.getValue().equals(originType)){
            if (finSelfAnalysisSettleRelation.contains(settleRelation)){
                // finself
                IEasSettleRecordAnalysis easSettleAnalysisImpl = recordContext.getEasSettleRecordAnalysisMap("easFinSelfSettle");
                settleRecordEasVOS.addAll(easSettleAnalysisImpl.analysis(easSettleRecord, recordContext));
            }
        }else if (EasRecordOriginTypeEnum.EASRECORD.getValue().equals(originType)){
            DynamicObjectCollection easEntry = easSettleRecord.getDynamicObjectCollection("entry");
            List<String> billEntityList = easEntry.stream().map(r -> r.getString("e_billentity")).distinct().collect(Collectors.toList());
            String billEntitys = String.join("-", billEntityList);
            IEasSettleRecordAnalysis easSettleAnalysisImpl = recordContext.getEasSettleRecordAnalysisMap(billEntitys);
            settleRecordEasVOS.addAll(easSettleAnalysisImpl.analysis(easSettleRecord, recordContext));
        }else if (EasRecordOriginTypeEnum.EASLIQUIDATE.getValue().equals(originType)){
            // 反冲
            IEasSettleRecordAnalysis easSettleAnalysisImpl = recordContext.getEasSettleRecordAnalysisMap("easliquidate-" + settleRelation);
            settleRecordEasVOS.addAll(easSettleAnalysisImpl.analysis(easSettleRecord, recordContext));
        }
        return settleRecordEasVOS;
    }

    /**
     * <b>该过程需要同步生成ID转换表</b>
     * @param tempSettleRecords 结算记录（已填项目值）
     * @param easSettleRecord Eas记录
     * @return <b>dmw_easidchange信息</b>
     */
    private List<DynamicObject> prepareDmwDynamicObject(DynamicObject[] tempSettleRecords, DynamicObject easSettleRecord) {
        List<DynamicObject> easidChangeList = new ArrayList<>(16);
        if (!EasRecordOriginTypeEnum.EASRECORD.getValue().equals(easSettleRecord.getString("origintype"))){
            return easidChangeList;
        }
        // 根据结算记录的关联关系，各自拆分成一对多的ID转换表
        Map<String/*实体-结算结果*/, List<DynamicObject>> entity4SettleRecordMap = new HashMap<>(2);
        for (DynamicObject tempSettleRecord : tempSettleRecords){
            // 按结算关系确定结算记录实体
            SettleRelationEnum settleRelation = SettleRelationEnum.getSettleRelationEnumByValue(tempSettleRecord.getString("settlerelation"));
            // Defaults to the payable entity when the relation value matches no enum constant.
            String xhRecordEntityName = "ap_settlerecord";
            if (settleRelation != null){
                xhRecordEntityName = settleRelation.isAp() ? "ap_settlerecord" : "ar_settlerecord";
            }
            List<DynamicObject> recordList = entity4SettleRecordMap.getOrDefault(xhRecordEntityName, new ArrayList<>(8));
            recordList.add(tempSettleRecord);
            entity4SettleRecordMap.put(xhRecordEntityName, recordList);
        }
        // 进行 entry 与 entry 之间的关联 作为id转换表的entryid
        String easRecordId = easSettleRecord.getString("srcsysbillid");
        // The EAS row's isfromar flag chooses the receivable or payable bostype for the mapping
        // row.
        String easRecordBosType = easSettleRecord.getBoolean("isfromar") ? EAS_AR_SETTLE_RECORD_BOSTYPE : EAS_AP_SETTLE_RECORD_BOSTYPE;
        for (Map.Entry<String, List<DynamicObject>> entrySet : entity4SettleRecordMap.entrySet()) {
            String xhRecordEntityName = entrySet.getKey();
            List<DynamicObject> settleRecords = entrySet.getValue();
            for (DynamicObject settleRecord : settleRecords) {
                DynamicObject easIdChange = BusinessDataServiceHelper.newDynamicObject(DMW_EASIDCHANGE);
                easIdChange.set("bostype", easRecordBosType);
                easIdChange.set("easparentid", easRecordId);
                // 必须设置有序
                StringBuilder entryEASId = new StringBuilder(easSettleRecord.getString("id"));
                entryEASId.append(settleRecord.getString("mainbillentryid"));
                DynamicObjectCollection recordEntry = settleRecord.getDynamicObjectCollection("entry");
                for (DynamicObject row : recordEntry) {
                    entryEASId.append(row.getString("billentryid"));
                }
                easIdChange.set("easentryid", MD5.md5crypt(entryEASId.toString()));
                easIdChange.set("conentity", xhRecordEntityName);
                easIdChange.set("conparentid", settleRecord.getLong("id"));
                easidChangeList.add(easIdChange);
            }
        }
        return easidChangeList;
    }

    /**
     * Only ap_liquidation and ar_liquidation bills get relations; their bills are grouped by
     * sourcebilltype, and each bill is linked to the sourcebillid of its first entryentity row, so
     * at least one row is needed.
     */
    private void saveLiquidateBotpRelation(Map<String, List<DynamicObject>> needSaveOtherBills){
        if (needSaveOtherBills.isEmpty()){
            return;
        }
        logger.info("EasSettleRecordConvertService saveLiquidateBotpRelation needSaveOtherBills is: " + needSaveOtherBills.keySet());
        for (Map.Entry<String, List<DynamicObject>> entrySet : needSaveOtherBills.entrySet()) {
            String billEntityName = entrySet.getKey();
            if (!("ap_liquidation".equals(billEntityName) || "ar_liquidation".equals(billEntityName))){
                continue;
            }
            List<DynamicObject> liquidateBills = entrySet.getValue();
            // 来源单据实体 -> 单据id -> 来源单据id
            Map<String, Map<Long, List<Long>>> source4NeedSaveBotpMap = new HashMap<>(2);
            for (DynamicObject liquidateBill : liquidateBills) {
                String sourceBillType = liquidateBill.getString("sourcebilltype");
                DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
                Map<Long, List<Long>> needSaveBotpMap = source4NeedSaveBotpMap.getOrDefault(sourceBillType, new HashMap<>(8));
                needSaveBotpMap.put(liquidateBill.getLong("id"),
                        Collections.singletonList(entryEntity.get(0).getLong("sourcebillid")));
                source4NeedSaveBotpMap.put(sourceBillType, needSaveBotpMap);
            }
            logger.info("EasSettleRecordConvertService saveLiquidateBotpRelation source4NeedSaveBotpMap is: " + source4NeedSaveBotpMap);
            for (Map.Entry<String, Map<Long, List<Long>>> entrySet1 : source4NeedSaveBotpMap.entrySet()) {
                String sourceName = entrySet1.getKey();
                Map<Long, List<Long>> needSaveBotpMap = entrySet1.getValue();
                // One builder per source-entity and liquidation-entity pair; saveRelation gets the
                // source id list and the liquidation bill id.
                BillRelationBuilder billRelationBuilder = new BillRelationBuilder(sourceName, billEntityName);
                for (Map.Entry<Long, List<Long>> entrySet2 : needSaveBotpMap.entrySet()) {
                    billRelationBuilder.saveRelation(entrySet2.getValue(), entrySet2.getKey());
                }
            }
        }
    }

    /**
     * 补充主单与第一行的分录的单据信息
     * @param settleRecord 结算记录
     * @param recordContext 结算记录上下文
     */
    private void makeupMainAndAsstBillInfo(DynamicObject settleRecord, EasSettleRecordContext recordContext){
        // Main bill info comes from the record's billentity; associated info uses the first entry
        // row's entity for the whole entry collection, so the entry must have at least one row.
        String mainBillEntity = settleRecord.getString("billentity");
        EasSettleBillInfoMakeupHelper.settleRecordBillInfoMakeUpByMain(mainBillEntity, recordContext, settleRecord);
        DynamicObjectCollection entry = settleRecord.getDynamicObjectCollection("entry");
        String asstBillEntity = entry.get(0).getString("e_billentity");
        EasSettleBillInfoMakeupHelper.settleRecordBillInfoMakeUpByAsst(asstBillEntity, recordContext, entry);
    }

    private void settleRecordSetCommonValue(DynamicObject settleRecord, DynamicObject easSettleRecord){
        // Every converted record gets a fixed status and settle type and takes org, date, creator,
        // modifier and modify time from its EAS row.
        settleRecord.set("billstatus", "C");
        settleRecord.set("settletype", "fromeas");
        settleRecord.set("org", easSettleRecord.get("org"));
        settleRecord.set("settledate", easSettleRecord.getDate("settledate"));
        // 控制结算公式字段赋值
        settleRecord.set("settleentry", "1");
        DynamicObjectCollection entry = settleRecord.getDynamicObjectCollection("entry");
        for (DynamicObject row : entry) {
            row.set("e_settleentry", "1");
        }
        settleRecord.set("creator", easSettleRecord.get("creator"));
        settleRecord.set("modifier", easSettleRecord.get("modifier"));
        settleRecord.set("modifytime", easSettleRecord.get("modifytime"));
        // The EAS row's reverse flags become the record's written-off flags.
        settleRecord.set("iswrittenoff", easSettleRecord.get("isreversebill"));
        settleRecord.set("hadwrittenoff", easSettleRecord.get("isreversed"));
    }

    private void writeBackEasSettleRecord(DynamicObject[] easSettleRecords, Map<Long, String> failMessageMap){
        List<Long> recordIds = Arrays.stream(easSettleRecords).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // Reloads the rows by id with only the three status fields, so the save works on freshly
        // loaded objects rather than the ones passed in.
        easSettleRecords = BusinessDataServiceHelper.load("ap_eassettlerecord",
                "failmessage,failmessage_tag,xhrecordstatus",
                new QFilter[]{new QFilter("id", "in", recordIds)});
        for (DynamicObject easRecord : easSettleRecords) {
            String failMassage = failMessageMap.get(easRecord.getLong("id"));
            if (failMassage == null){
                // Success clears both message fields to a single space and marks the row produced.
                easRecord.set("failmessage", " ");
                easRecord.set("failmessage_tag", " ");
                easRecord.set("xhrecordstatus", EasRecordToXhStatusEnum.HASPRODUCE.getValue());
            }else {
                easRecord.set("xhrecordstatus", EasRecordToXhStatusEnum.PRODUCEFAIL.getValue());
                // The short field keeps the first 255 characters, so a 300-character message is
                // cut to 255; the tag field keeps the full text.
                easRecord.set("failmessage", failMassage.length() > 255 ? failMassage.substring(0, 255) : failMassage);
                easRecord.set("failmessage_tag", failMassage);
            }
        }
        SaveServiceHelper.save(easSettleRecords);
    }

    /**
     * The six relations that a FROMBILL row may be analyzed with by the fin-self analyzer; the set
     * is rebuilt on every call.
     */
    private Set<String> getEasRecordFinSelfAnalysisSettleRe(){
        Set<String> finSelfSettleRelations = new HashSet<>(8);
        finSelfSettleRelations.add(SettleRelationEnum.PAYTRANS.getValue());
        finSelfSettleRelations.add(SettleRelationEnum.APWRITEOFF.getValue());
        finSelfSettleRelations.add(SettleRelationEnum.ARTRANSFER.getValue());
        finSelfSettleRelations.add(SettleRelationEnum.ARWRITEOFF.getValue());
        finSelfSettleRelations.add(SettleRelationEnum.ARSELF.getValue());
        // 坏账核销
        finSelfSettleRelations.add(SettleRelationEnum.BADDEBTLOSS.getValue());
        return finSelfSettleRelations;
    }

}
