/*
 * Handles the settlement records (ap_settlerecord) of bills that are being deleted.
 * getSettleRecords is the shared loader: it finds the records whose main bill, or any of whose
 * entries, points at one of the given bills. validateSettleRecordForDelete uses it to give each
 * bill a write-off status before deletion. billDeleteCompensate uses it after deletion: fully
 * written-off records are deleted, and partly written-off records are split. Their written-off
 * entries are unsettled through the settle service that matches the record's settlerelation, and
 * their other entries are kept and saved back. The bills' journals are then removed.
 */
package kd.fi.arapcommon.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.factory.SettleServiceFactory;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.SettleRecordOpHelper;
import kd.fi.arapcommon.vo.UnSettleParam;

/**
 * 单据删除时，处理结算、日志数据
 */
public class BillDeleteProcessSRService {

    private static final Log logger = LogFactory.getLog(BillDeleteProcessSRService.class);

    private static final String HAS_WRITEOFF = "has_writeoff"; // 已核销
    private static final String HAS_NOT_WRITEOFF = "has_no_writeoff"; // 未核销
    private static final String HAS_WRITEOFF_VOUCHER = "has_writeoff_voucher"; // 已生成结算凭证

    /**
     * 删除单据前校验相关结算记录的核销状态
     * 
     * @param entity 单据标识
     * @param billIds 单据id
     * @return 校验信息key-单据id，value-核销状态标识
     */
    public Map<Long, String> validateSettleRecordForDelete(String entity, List<Long> billIds) {
        logger.info("validateSettleRecordForDelete begin");
        Map<Long, String> validateMsgResult = new HashMap<>(4);
        // With no entity or no bill ids the map stays empty; callers get no status for any bill.
        if (ObjectUtils.isEmpty(entity) || ObjectUtils.isEmpty(billIds)) {
            return validateMsgResult;
        }
        // 查询结算单据
        DynamicObject[] settleRecords = getSettleRecords(billIds);
        // An empty result means no bill has settlement records, so every bill is left out of the
        // map.
        if (ObjectUtils.isEmpty(settleRecords)) {
            logger.info("validateSettleRecordForDelete settleRecords is null");
            return validateMsgResult;
        }
        // 加工结算数据，key-单据id，value-这张单据相关的结算单据
        Map<Long, List<DynamicObject>> billMap = new HashMap<>(billIds.size());
        // Each bill scans every loaded record, so the cost grows with bills times records.
        for (Long billId : billIds) {
            List<DynamicObject> values = billMap.get(billId);
            if (values == null) {
                values = new ArrayList<>(2);
            }
            for (DynamicObject settleRecord : settleRecords) {
                // A record belongs to the bill when its mainbillid equals the bill id, or when at
                // least one of its entries has that billid.
                long mainbillid = settleRecord.getLong("mainbillid");
                // A record loaded by both the main-bill query and the entry query appears once in
                // settleRecords, so it is added at most once to the same bill's list.
                if (mainbillid != billId) {
                    // 主单为单据A的单据记录或者分录中有单据A的单据
                    DynamicObjectCollection entries = settleRecord.getDynamicObjectCollection("entry");
                    boolean haveRelation = false;
                    for (DynamicObject entry : entries) {
                        long asstBillId = entry.getLong("billid");
                        if (asstBillId == billId) {
                            haveRelation = true;
                            break;
                        }
                    }
                    if (!haveRelation) {
                        continue;
                    }
                }
                values.add(settleRecord);
            }
            // Bills with no related record get no key, so they also get no status in the result.
            if (!ObjectUtils.isEmpty(values)) {
                billMap.put(billId, values);
            }
        }
        // 循环校验单据关联的结算单据
        for (Map.Entry<Long, List<DynamicObject>> entry : billMap.entrySet()) {
            Long billId = entry.getKey();
            List<DynamicObject> values = entry.getValue();
            // 没有结算单据
            if (ObjectUtils.isEmpty(values)) {
                // 不做任何提示
                validateMsgResult.put(billId, "");
            }
            // 存在未核销数据
            List<DynamicObject> hasNotWriteOffList = new ArrayList<>(values.size());
            // A record counts as written off when the header iswrittenoff or hadwrittenoff flag is
            // set, or any entry has e_hadwrittenoff. For example, with both header flags false and
            // entries flagged [false, true], the record is written off and is not collected.
            for (DynamicObject sr : values) {
                DynamicObjectCollection entryColl = sr.getDynamicObjectCollection("entry");
                boolean iswrittenoff = sr.getBoolean("iswrittenoff");
                boolean hadwrittenoff = sr.getBoolean("hadwrittenoff");
                for (DynamicObject srEntry : entryColl) {
                    if (srEntry.getBoolean("e_hadwrittenoff")) {
                        hadwrittenoff = true;
                        // 存在一条就不需要校验这张单据了
                        break;
                    }
                }
                if (!iswrittenoff && !hadwrittenoff) {
                    hasNotWriteOffList.add(sr);
                }
            }
            // The statuses have a set order: any record not written off gives has_no_writeoff,
            // ahead of any voucher check. For example, one written-off record with isvoucher plus
            // one record that is not written off gives has_no_writeoff.
            if (!hasNotWriteOffList.isEmpty()) {
                validateMsgResult.put(billId, HAS_NOT_WRITEOFF);
                continue;
            }
            // 存在已生成结算凭证的数据
            Optional<DynamicObject> hasWriteoffVoucher = values.stream().filter(settleRecord -> settleRecord.getBoolean("isvoucher")).findAny();
            if (hasWriteoffVoucher.isPresent()) {
                validateMsgResult.put(billId, HAS_WRITEOFF_VOUCHER);
                continue;
            }
            validateMsgResult.put(billId, HAS_WRITEOFF);
        }
        logger.info("validateSettleRecordForDelete validateMsgResult:" + validateMsgResult);
        return validateMsgResult;
    }

    /**
     * 删除单据数据补偿：清理待删除单据相关的已核销结算数据，并删除单据日志。
     * 
     * @param entity 单据所属实体标识
     * @param hasWriteoffIds 已核销的单据id
     * @param billIds 待删除单据id
     */
    public void billDeleteCompensate(String entity, List<Long> hasWriteoffIds, List<Long> billIds) {
        logger.info("billDeleteCompensate begin");
        // hasWriteoffIds only decides whether settlement cleanup runs; the records are loaded for
        // every id in billIds.
        if (!ObjectUtils.isEmpty(hasWriteoffIds)) {
            // 查询待删除单据的结算单据
            DynamicObject[] settleRecords = getSettleRecords(billIds);
            // Each group returned by classfySettleRecord is split and handled on its own, so one
            // unsettle call gets records from a single group.
            Map<String, List<DynamicObject>> map = SettleRecordOpHelper.classfySettleRecord(settleRecords);
            for (Map.Entry<String, List<DynamicObject>> entry : map.entrySet()) {
                List<DynamicObject> value = entry.getValue();
                // 已核销的结算数据，直接删除
                List<DynamicObject> wholeAndNeedDeleteRecords = new ArrayList<>(value.size());
                // 部分核销且需要删除的结算数据，反结算后再删除
                List<DynamicObject> partAndNeedDeleteRecords = new ArrayList<>(value.size());
                for (DynamicObject sr : value) {
                    // A set header flag sends the whole record to deletion, whatever its entries
                    // say.
                    if (sr.getBoolean("hadwrittenoff") || sr.getBoolean("iswrittenoff")) {
                        // 该条结算数据已核销，直接删除
                        wholeAndNeedDeleteRecords.add(sr);
                        continue;
                    }
                    DynamicObjectCollection entryColl = sr.getDynamicObjectCollection("entry");
                    // 循环处理分录行明细
                    for (DynamicObject srEntry : entryColl) {
                        // The break adds a record once even if several entries are written off.
                        // Records with neither header flag nor any written-off entry fall into
                        // neither list and are left unchanged.
                        if (srEntry.getBoolean("e_hadwrittenoff")) {
                            partAndNeedDeleteRecords.add(sr);
                            break;
                        }
                    }
                }
                // Fully written-off records are deleted before the partly written-off ones are
                // unsettled.
                if (!wholeAndNeedDeleteRecords.isEmpty()) {
                    // 删除这些结算单
                    SettleRecordOpHelper.deleteSettleRecord(wholeAndNeedDeleteRecords.toArray(new DynamicObject[] {}));
                }
                if (!partAndNeedDeleteRecords.isEmpty()) {
                    // 部分核销且需要删除的结算数据，反结算后再删除
                    resolvePartNeedDeleteRecord(partAndNeedDeleteRecords);
                }
            }
            logger.info("billDeleteCompensate Compensatesettlerecord");
        }
        // 补偿日志删除
        if (!ObjectUtils.isEmpty(entity) && !ObjectUtils.isEmpty(billIds)) {
            logger.info("billDeleteCompensate Compensatejournal");
            JournalService journalService = new JournalService();
            journalService.deleteJournals(entity, billIds.toArray(new Long[] {}));
        }
    }

    /**
     * 部分核销且需要删除的结算数据处理：已核销分录反结算，未核销分录保留并更新结算记录
     * 
     * @param partAndNeedDeleteRecords 部分核销的结算记录
     */
    private void resolvePartNeedDeleteRecord(List<DynamicObject> partAndNeedDeleteRecords) {
        // Callers pass only non-empty lists, and this guard keeps invokeUnSettle from reading the
        // first element of an empty list.
        if (partAndNeedDeleteRecords.size() == 0) {
            return;
        }
        logger.info("billDeleteCompensate.resolvePartNeedDeleteRecord partAndNeedDeleteRecords:" + partAndNeedDeleteRecords.size());
        // 1，克隆一份结算记录，用于保留未核销的分录
        List<DynamicObject> partRecordsTemp = new ArrayList<>(partAndNeedDeleteRecords.size());
        // The clones are taken before any entry is removed, so each copy still holds all entries
        // for the retained part.
        CloneUtils clone = new CloneUtils(false, false);
        for (DynamicObject settleRecord : partAndNeedDeleteRecords) {
            partRecordsTemp.add((DynamicObject)clone.clone(settleRecord));
        }
        // 2，去除不核销的分录
        for (DynamicObject partRecord : partAndNeedDeleteRecords) {
            DynamicObjectCollection entries = partRecord.getDynamicObjectCollection("entry");
            // The loaded records now keep only their written-off entries, and these are what gets
            // unsettled.
            entries.removeIf(entry -> !entry.getBoolean("e_hadwrittenoff"));
        }
        // 3，分录合计金额重新计算
        repairSettleRecordMainData(partAndNeedDeleteRecords);
        // 4，反结算
        invokeUnSettle(partAndNeedDeleteRecords);
        // 5，恢复要删除的数据
        // 去除已核销的分录
        for (DynamicObject partRecord : partRecordsTemp) {
            DynamicObjectCollection entries = partRecord.getDynamicObjectCollection("entry");
            // The clones keep the complement, the entries not written off, so unsettled and
            // retained entries never overlap.
            entries.removeIf(entry -> entry.getBoolean("e_hadwrittenoff"));
        }
        // 6，分录合计金额重新计算
        repairSettleRecordMainData(partRecordsTemp);
        // The retained part is saved only after unsettle has run on the written-off part.
        SettleRecordOpHelper.updateSettleRecordsByPart(partRecordsTemp.toArray(new DynamicObject[] {}));
    }

    /**
     * Rebuilds totalsettleamt, localtotalsettleamt and swappl from the sums of settleamt,
     * localsettleamt and e_swappl over the current entries. The header's old sign is kept and the
     * size comes from the sum. For example, a header of -300 with entries 100 and 50 becomes -150.
     * A header of zero stays zero, because its signum is 0.
     */
    private void repairSettleRecordMainData(List<DynamicObject> partAndNeedDeleteRecords) {
        for (DynamicObject partRecord : partAndNeedDeleteRecords) {
            DynamicObjectCollection entries = partRecord.getDynamicObjectCollection("entry");
            Iterator<DynamicObject> iterator = entries.iterator();
            BigDecimal tempSettleAmt = BigDecimal.ZERO;
            BigDecimal tempSettleLocalAmt = BigDecimal.ZERO;
            BigDecimal tempSwapL = BigDecimal.ZERO;
            while (iterator.hasNext()) {
                DynamicObject entry = iterator.next();
                tempSettleAmt = tempSettleAmt.add(entry.getBigDecimal("settleamt"));
                tempSettleLocalAmt = tempSettleLocalAmt.add(entry.getBigDecimal("localsettleamt"));
                tempSwapL = tempSwapL.add(entry.getBigDecimal("e_swappl"));
            }
            partRecord.set("totalsettleamt", tempSettleAmt.abs().multiply(new BigDecimal(partRecord.getBigDecimal("totalsettleamt").signum())));
            partRecord.set("localtotalsettleamt", tempSettleLocalAmt.abs().multiply(new BigDecimal(partRecord.getBigDecimal("localtotalsettleamt").signum())));
            partRecord.set("swappl", tempSwapL.abs().multiply(new BigDecimal(partRecord.getBigDecimal("swappl").signum())));
        }
    }

    private static void invokeUnSettle(List<DynamicObject> settleRecords) {
        // The first record's settlerelation picks the settle service that unsettles all records in
        // the list.
        String key = settleRecords.get(0).getString("settlerelation");
        AbstractSettleTemplate service = SettleServiceFactory.getService(key);
        UnSettleParam unSettleParam = new UnSettleParam();
        unSettleParam.setUnSettleByListOP(false);
        unSettleParam.setRedSettleRecord(true);
        service.unSettle(settleRecords.toArray(new DynamicObject[] {}), unSettleParam);
    }

    /**
     * Runs two loads, by mainbillid and by entry.billid, with the selector from
     * CommonSettleServiceHelper.
     */
    private DynamicObject[] getSettleRecords(List<Long> billIds) {
        String settleRecordSelector = CommonSettleServiceHelper.getSettleRecordSelector();
        // 按主单据id查询结算记录
        DynamicObject[] mains = BusinessDataServiceHelper.load("ap_settlerecord", settleRecordSelector, new QFilter[] {new QFilter("mainbillid", "in", billIds)});
        // 按分录单据id查询结算记录
        DynamicObject[] assts = BusinessDataServiceHelper.load("ap_settlerecord", settleRecordSelector, new QFilter[] {new QFilter("entry.billid", "in", billIds)});
        // 合并结算记录
        DynamicObject[] settleRecords = (DynamicObject[])ArrayUtils.addAll(mains, assts);
        // Records are de-duplicated by primary key in first-seen order, main-bill matches first.
        // For example, a record with mainbillid 7 and an entry billid 7 is loaded twice but
        // returned once.
        Map<Object, DynamicObject> distinctRecords = new LinkedHashMap<>(settleRecords.length);
        for (DynamicObject settleRecord : settleRecords) {
            distinctRecords.putIfAbsent(settleRecord.getPkValue(), settleRecord);
        }
        return distinctRecords.values().toArray(new DynamicObject[] {});
    }

}
