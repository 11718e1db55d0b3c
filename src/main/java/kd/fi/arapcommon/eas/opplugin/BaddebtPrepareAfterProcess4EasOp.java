/*
 * Rebuilds bad-debt preparation bills after an operation's transaction ends.
 * endOperationTransaction reloads the operated bills and deletes the orgs' ar_baddebtpreparebill
 * rows whose agingrange is not "2". For each agingrange it then takes only the bill with the
 * latest accrual date that falls before the org's current period begin date in ar_init. That bill
 * is rebuilt by one of three methods: per source bill number ("6"), per customer id ("5"), or in
 * place as a summary ("2"). Each method appends to a shared saveBillList. From that list one
 * dmw_easidchange mapping row per bill is saved in a separate new transaction, and then the
 * prepare bills themselves are saved.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.PrimitiveIterator;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 坏账准备数据特殊处理
 */
public class BaddebtPrepareAfterProcess4EasOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(BaddebtPrepareAfterProcess4EasOp.class);
    private static final String ENTRY= "entry";
    private static final String AR_BADDEBTPREPAREBILL = "ar_baddebtpreparebill";
    private static final String DMW_EASIDCHANGE = "dmw_easidchange";
    /**
     * Written as bostype on every mapping row and used in the mapping delete filter, so only
     * mapping rows of this type are replaced.
     */
    private static final String EAS_AR_BADDEBT_BOSTYPE = "4696890F";
    /**
     * Prefetched batch of 100 global ids, held per plugin instance. getUniqueKey draws from it and
     * fetches another 100 when the batch is used up.
     */
    private PrimitiveIterator.OfLong uniqueKeyIterator = Arrays.stream(DB.genGlobalLongIds(100)).iterator();

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction begin.");

        // Reloads the operated bills with the fields from getSelector, newest accrual date first.
        // The args' own objects are used only for their ids.
        DynamicObject[] dataEntities = getBills(e);

        // Distinct org ids of all operated bills; every delete and lookup below is limited to
        // these orgs.
        Set<Long> orgIds = new HashSet<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            orgIds.add(dataEntity.getLong("org.id"));
        }

        // Clears every prepare bill of these orgs whose agingrange is not "2" before rebuilding.
        // Summary ("2") bills are kept here and are pruned later inside the "2" branch, once the
        // rebuilt summary bill is in saveBillList.
        int orgDeleteSize = DeleteServiceHelper.delete(AR_BADDEBTPREPAREBILL,
                new QFilter[] {new QFilter("org", QCP.in, orgIds),
                               new QFilter("agingrange", "!=", "2")});
        logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction orgDeleteSize:" + orgDeleteSize);


        // Org id to preperiod id. Orgs with no accrue record in status "0" are absent from the
        // map, so get returns null as the period for their rebuilt bills.
        Map<Long, Long> baddebtRecordPrePeriodMap = getBaddebtRecordPrePeriod(orgIds);
        logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction baddebtRecordPrePeriodMap:" + baddebtRecordPrePeriodMap);

        Map<Long, DynamicObject> initObjMap = getInitObjMap(orgIds);
        // Org id to the begin date of the org's current period, used as the cut-off date for which
        // bills take part.
        Map<Long, Date> orgAndDate = new HashMap<>(8);
        for (Entry<Long, DynamicObject> initMapEntry : initObjMap.entrySet()) {
            Long key = initMapEntry.getKey();
            DynamicObject value = initMapEntry.getValue();
            orgAndDate.put(key, value.getDate("curperiod.begindate"));
        }
        logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction orgAndDate:" + orgAndDate);

        // Only bills dated strictly before their org's current period begin date take part,
        // because compareTo must be negative. A bill dated the day before the begin date is kept,
        // and one dated on the begin date is dropped. The remaining bills are grouped by their
        // agingrange string.
        Map<String, List<DynamicObject>> accrualTypeMap =  Arrays.stream(dataEntities)
                .filter(bill -> bill.getDate("accrualdate").compareTo(orgAndDate.get(bill.getLong("org.id"))) < 0)
                .collect(Collectors.groupingBy(bill -> bill.getString("agingrange")));
        List<DynamicObject> saveBillList = new ArrayList<>(8);
        List<DynamicObject> easIdChangeList = new ArrayList<>(8);
        for (Entry<String, List<DynamicObject>> mapEntry : accrualTypeMap.entrySet()) {
            String key = mapEntry.getKey();
            List<DynamicObject> values = mapEntry.getValue();
            // Only the bill with the latest accrual date in each group is rebuilt; older bills of
            // the same agingrange are not used.
            Optional<DynamicObject> targetOptional = values.stream().max(Comparator.comparing(bill -> bill.getDate("accrualdate")));
            if (!targetOptional.isPresent()) {
                continue;
            }

            DynamicObject value = targetOptional.get();
            // 按单计提
            if ("6".equals(key)) {
                // saveBillList collects results across all types. The mapping rows are built from
                // it once, after the last type.
                rebuildByBill(value, saveBillList, baddebtRecordPrePeriodMap, initObjMap);
            }

            // 按客户计提
            if ("5".equals(key)) {
                rebuildByCus(value, saveBillList, baddebtRecordPrePeriodMap, initObjMap);
            }

            // 按汇总计提
            if ("2".equals(key)) {
                // Rebuilds the summary bill in place and adds it to saveBillList only when it
                // keeps at least one nonzero entry.
                rebuildByAnalys(value, saveBillList, baddebtRecordPrePeriodMap, initObjMap);
                // Deletes these orgs' other summary bills. The exclusion list holds every id in
                // saveBillList so far, which includes the rebuilt summary bill and any bills from
                // types handled earlier in the HashMap's iteration order.
                QFilter filter = new QFilter("org", QCP.in, orgIds).and(new QFilter("agingrange", QCP.equals, "2"));
                // With an empty saveBillList the id condition is left out, so every summary bill
                // of these orgs matches the delete.
                if (!saveBillList.isEmpty()) {
                    List<Long> ids = saveBillList.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
                    filter.and("id", QCP.not_in, ids);
                }
                DeleteServiceHelper.delete(AR_BADDEBTPREPAREBILL, new QFilter[]{filter});
            }
        }
        // Mapping rows are built once, after every agingrange group has been rebuilt, so they
        // cover bills of all types.
        easIdChangeList.addAll(prepareDmwDynamicObject(saveBillList));

        if (!easIdChangeList.isEmpty()) {
            logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction easIdChangeList:" + easIdChangeList.size());
            // The mapping rows are written in a new transaction of their own. On error it is
            // marked for rollback and the exception is rethrown, so the prepare bills below are
            // not saved either.
            TXHandle h = TX.requiresNew("insertDmwTableData");
            try{
                // Existing mapping rows are deleted first, so a rerun replaces them rather than
                // adding duplicates. The filter matches any row of this bostype whose parent id is
                // in one set and whose entry id is in the other.
                Set<String> easRecordIds = easIdChangeList.stream()
                        .map(bill -> bill.getString("easparentid"))
                        .collect(Collectors.toSet());
                Set<String> easRecordEntryIds = easIdChangeList.stream()
                        .map(bill -> bill.getString("easentryid"))
                        .collect(Collectors.toSet());
                QFilter filter = new QFilter("easparentid", QCP.in, easRecordIds);
                filter.and(new QFilter("easentryid", QCP.in, easRecordEntryIds));
                filter.and(new QFilter("bostype", QCP.equals, EAS_AR_BADDEBT_BOSTYPE));
                DeleteServiceHelper.delete(DMW_EASIDCHANGE, new QFilter[]{filter});

                SaveServiceHelper.save(easIdChangeList.toArray(new DynamicObject[0]));
            } catch (Exception ex) {
                h.markRollback();
                logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction insertDmwTableData error : " + ex.getMessage());
                throw ex;
            } finally {
                h.close();
            }
        }

        // The prepare bills are saved only after the mapping transaction has closed, and this save
        // runs outside that new transaction.
        if (!saveBillList.isEmpty()) {
            logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction saveBillList:" + saveBillList.size());
            SaveServiceHelper.save(saveBillList.toArray(new DynamicObject[0]));
        }

        logger.info("BaddebtPrepareAfterProcess4EasOp endOperationTransaction end.");
    }

    /**
     * Field list for getBills. It holds header fields and entry fields under the "entry." prefix,
     * which the rebuild methods read from the reloaded bills.
     */
    private List<String> getSelector() {
        List<String> selector = new ArrayList<>(64);
        selector.add("id");
        selector.add("exratetable");
        selector.add("remark");
        selector.add("org");
        selector.add("billno");
        selector.add("billstatus");
        selector.add("exratetable");
        selector.add("curaccruedamt");
        selector.add("curaccrualamt");
        selector.add("standardamt");
        selector.add("offsetamt");
        selector.add("curaccruedlocalamt");
        selector.add("curaccruallocalamt");
        selector.add("basecurrency");
        selector.add("agingrange");
        selector.add("currency");
        selector.add("asstacttype");
        selector.add("exratedate");
        selector.add("accrualmethod");
        selector.add("accrualfrequency");
        selector.add("exchangerate");
        selector.add("accrualdate");
        selector.add("accrualmethod");
        selector.add("accrualfrequency");
        selector.add("accrualobj");
        selector.add("period");
        selector.add("isoffset");
        selector.add("quotation");
        selector.add("billsrctype");
        selector.add("isvoucher");
        selector.add("sourcebilltype");
        selector.add("creator");
        selector.add("modifier");
        selector.add("auditor");
        selector.add("auditdate");
        selector.add("modifytime");
        selector.add("createtime");

        selector.add("entry.id");
        selector.add("entry.seq");
        selector.add("entry.e_agingrange");
        selector.add("entry.e_standardamt");
        selector.add("entry.e_offsetamt");
        selector.add("entry.e_accrualpercent");
        selector.add("entry.e_srcentryid");
        selector.add("entry.e_srcbillid");
        selector.add("entry.e_curaccruedamt");
        selector.add("entry.e_srcsysbillid");
        selector.add("entry.e_srcsysbillentryid");
        selector.add("entry.e_curaccruedlocalamt");
        selector.add("entry.e_curaccruallocalamt");

        return selector;
    }

    /**
     * Loads the bills of the operation's entity type by the ids in the args. The "accrualdate
     * desc" order does not affect the later selection, which takes the maximum date per group
     * itself.
     */
    private DynamicObject[] getBills(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> billIds = Arrays.stream(dataEntities)
                .map(bill -> bill.getLong("id"))
                .collect(Collectors.toList());
        return BusinessDataServiceHelper.load(billEntityType.getName(), String.join(",", getSelector()),
                new QFilter[] {new QFilter("id", QCP.in, billIds)},
                "accrualdate desc");
    }

    /**
     * 查询期初取数的期间
     */
    private Map<Long, Long> getBaddebtRecordPrePeriod(Set<Long> orgIds) {
        // The rows are ordered by period descending, so each org keeps the preperiod of its
        // latest record.
        DynamicObject[] records = BusinessDataServiceHelper.load("ar_baddebtaccrue",
                "preperiod,period,org",
                new QFilter[] {new QFilter("org", QCP.in, orgIds), new QFilter("accrualstatus", QCP.equals, "0")},
                "period desc");
        // putIfAbsent keeps the first row seen per org, which under the descending order is the
        // latest period.
        Map<Long, Long> baddebtRecordPrePeriodMap = new HashMap<>(8);
        for (DynamicObject record : records) {
            baddebtRecordPrePeriodMap.putIfAbsent(record.getLong("org.id"), record.getLong("preperiod.id"));
        }
        return baddebtRecordPrePeriodMap;
    }

    /**
     * 获取初始化
     */
    private Map<Long, DynamicObject> getInitObjMap(Set<Long> orgIds) {
        // Loads the ar_init row of each org. If an org had more than one, the last one loaded
        // would win in the map. Callers read the curperiod begin date, standardcurrency and
        // exratetable from it.
        DynamicObject[] initObjs = BusinessDataServiceHelper.load("ar_init",
                "curperiod,exratetable,standardcurrency,org",
                new QFilter[] {new QFilter("org", QCP.in, orgIds)});
        Map<Long, DynamicObject> initObjMap = new HashMap<>(8);
        for (DynamicObject initObj : initObjs) {
            initObjMap.put(initObj.getLong("org.id"), initObj);
        }
        return initObjMap;
    }

    /**
     * Builds one new prepare bill per source bill number found in the entries of value. Each bill
     * takes its customer from the matching ar_finarbill, and each nonzero entry becomes a line on
     * it. Header amounts are the sums of the line amounts.
     */
    private void rebuildByBill(DynamicObject value,
                                List<DynamicObject> saveBillList,
                                Map<Long, Long> baddebtRecordPrePeriodMap,
                                Map<Long, DynamicObject> initObjMap) {
        String accrualTypeName = ResManager.loadKDString("按单计提", "BaddebtPrepareAfterProcess4EasOp_0", "fi-arapcommon");
        DynamicObjectCollection entries;
        // The entry field e_agingrange is read as a source bill number. The numbers collected here
        // drive the ar_finarbill lookup and the grouping below.
        List<String> srcBillNos = new ArrayList<>(8);
        entries = value.getDynamicObjectCollection(ENTRY);
        for (DynamicObject entry : entries) {
            srcBillNos.add(entry.getString("e_agingrange"));
        }

        DynamicObject[] finBills = BusinessDataServiceHelper.load("ar_finarbill", "id,billno,asstacttype,asstact,bizdate",
                new QFilter[] {new QFilter("billno", QCP.in, srcBillNos)});
        // The bill number maps to its ar_finarbill. If two loaded bills shared a number, the later
        // one would replace the earlier one.
        Map<String, DynamicObject> billNoAndFinBill = new HashMap<>(8);
        Set<String> finBillNos = new HashSet<>(8);
        for (DynamicObject finBill : finBills) {
            finBillNos.add(finBill.getString("billno"));
            billNoAndFinBill.put(finBill.getString("billno"), finBill);
        }

        DynamicObjectType dt = null;
        Map<String, DynamicObject> srcNoAndPerpareBill = new HashMap<>(8);
        Long orgId = value.getLong("org.id");
        DynamicObject initDO = initObjMap.get(orgId);
        for (DynamicObject entry : entries) {
            String srcBillno = entry.getString("e_agingrange");
            // Entries whose number matched no loaded ar_finarbill are skipped, so they produce no
            // prepare bill.
            if (!finBillNos.contains(srcBillno)) {
                continue;
            }

            DynamicObject finBill = billNoAndFinBill.get(srcBillno);
            if (finBill == null) {
                continue;
            }

            BigDecimal eStandardAmt = entry.getBigDecimal("e_standardamt");
            BigDecimal eOffsetAmt = entry.getBigDecimal("e_offsetamt");
            // 本期计提金额 = 标准计提金额 + 冲销计提金额（明细行）
            BigDecimal curAccruedAmt =  eStandardAmt.add(eOffsetAmt);
            // 本期计提金额为0，则不生成
            if (BigDecimal.ZERO.compareTo(curAccruedAmt) == 0) {
                continue;
            }

            // Entries sharing a source bill number go into one prepare bill. The first entry
            // creates it with its line at seq 1, and later entries append at size plus one. For
            // example, three entries for the same number get seq 1, 2 and 3.
            DynamicObject result = srcNoAndPerpareBill.get(srcBillno);
            int i = 1;
            if (result == null) {
                result = BusinessDataServiceHelper.newDynamicObject(AR_BADDEBTPREPAREBILL);
                result.set("id", getUniqueKey());
                result.set("org", orgId);
                result.set("asstacttype", finBill.getString("asstacttype"));
                result.set("asstact", finBill.getDynamicObject("asstact"));
                // The new bill's number is the source bill number itself.
                result.set("billno", srcBillno);
                result.set("billstatus", value.getString("billstatus"));
                result.set("accrualdate", value.getDate("accrualdate"));
                result.set("accrualobj", 1405616784618318848L);
                result.set("accrualmethod", value.getString("accrualmethod"));
                // Period comes from the org's latest accrue record and may be null, as noted where
                // the map is built.
                result.set("period", baddebtRecordPrePeriodMap.get(orgId));
                result.set("accrualfrequency", value.getString("accrualfrequency"));
                result.set("accrualpercent", entry.getBigDecimal("e_accrualpercent"));
                result.set("isoffset", false);
                result.set("remark", accrualTypeName);
                result.set("currency", value.getLong("currency.id"));
                result.set("basecurrency", initDO.getLong("standardcurrency.id"));
                result.set("exratetable", initDO.getLong("exratetable.id"));
                result.set("exratedate", value.getDate("exratedate"));
                result.set("quotation", value.getString("quotation"));
                result.set("exchangerate", value.getBigDecimal("exchangerate"));
                // 头金额全部初始化为0，后续会回写
                result.set("curaccruedamt", BigDecimal.ZERO);
                result.set("curaccruedlocalamt", BigDecimal.ZERO);
                result.set("curaccrualamt", BigDecimal.ZERO);
                result.set("curaccruallocalamt", BigDecimal.ZERO);
                result.set("sourcebillid", finBill.getLong("id"));
                result.set("sourcebilldate", finBill.getDate("bizdate"));
                result.set("sourcebilltype", "ar_finarbill");
                result.set("billsrctype", value.getString("billsrctype"));
                result.set("isvoucher", value.getBoolean("isvoucher"));
                result.set("creator", value.getLong("creator.id"));
                result.set("modifier", value.getLong("modifier.id"));
                result.set("auditor", value.getLong("auditor.id"));
                result.set("createtime", value.getDate("createtime"));
                result.set("modifytime", value.getDate("modifytime"));
                result.set("auditdate", value.getDate("auditdate"));
            } else {
                i = result.getDynamicObjectCollection(ENTRY).size() + 1;
            }

            // The entry row type is resolved once from the ar_baddebtpreparebill metadata and
            // reused for every line this method builds.
            if (dt == null) {
                EntryProp prop = (EntryProp) EntityMetadataCache
                        .getDataEntityType(result.getDataEntityType().getName()).findProperty(ENTRY);
                // 获取集合内部动态对象类型
                dt = prop.getDynamicCollectionItemPropertyType();
            }

            DynamicObject entriesResult = new DynamicObject(dt);
            entriesResult.set("seq", i);
            entriesResult.set("e_accrualpercent", entry.getBigDecimal("e_accrualpercent"));
            entriesResult.set("e_curaccruedamt", curAccruedAmt);
            entriesResult.set("e_curaccrualamt", curAccruedAmt);
            BigDecimal exchangeRate = value.getBigDecimal("exchangerate");
            // BigDecimal.equals also compares scale, so a rate stored as 1.000000 takes the
            // multiply branch. That branch gives the same amount rounded to the currency
            // precision.
            if (BigDecimal.ONE.equals(exchangeRate)) {
                entriesResult.set("e_curaccruedlocalamt", curAccruedAmt);
                entriesResult.set("e_curaccruallocalamt", curAccruedAmt);
            } else {
                int precision = initDO.getInt("standardcurrency.amtprecision");
                // The local amount is the amount times the rate, rounded half-up to the standard
                // currency's amount precision. For example, 10.05 × 6.5 = 65.325 becomes 65.33 at
                // precision 2.
                BigDecimal entryLocalAmt = curAccruedAmt.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
                entriesResult.set("e_curaccruedlocalamt", entryLocalAmt);
                entriesResult.set("e_curaccruallocalamt", entryLocalAmt);
            }

            entriesResult.set("e_srcbillid", finBill.getLong("id"));
            entriesResult.set("e_srcentryid", entry.getLong("e_srcentryid"));
            entriesResult.set("e_srcsysbillid", entry.getString("e_srcsysbillid"));
            entriesResult.set("e_srcsysbillentryid", entry.getString("e_srcsysbillentryid"));

            // 回写头金额
            BigDecimal headAmt = result.getBigDecimal("curaccruedamt")
                    .add(curAccruedAmt);
            BigDecimal headLocalAmt = result.getBigDecimal("curaccruedlocalamt")
                    .add(entriesResult.getBigDecimal("e_curaccruedlocalamt"));
            result.set("curaccruedamt", headAmt);
            result.set("curaccruedlocalamt", headLocalAmt);
            result.set("curaccrualamt", headAmt);
            result.set("curaccruallocalamt", headLocalAmt);

            result.getDynamicObjectCollection(ENTRY).add(entriesResult);
            srcNoAndPerpareBill.put(srcBillno, result);
        }
        // Only bills that got at least one line exist in the map, since a bill is created only
        // when a line is added.
        saveBillList.addAll(srcNoAndPerpareBill.values());
    }

    /**
     * Builds one new prepare bill per customer id found in the entries of value. Each nonzero
     * entry becomes a line of its customer's bill. Header fields come from value, and header
     * amounts are the sums of the lines.
     */
    private void rebuildByCus(DynamicObject value,
                               List<DynamicObject> saveBillList,
                               Map<Long, Long> baddebtRecordPrePeriodMap,
                               Map<Long, DynamicObject> initObjMap) {
        String accrualTypeName = ResManager.loadKDString("按客户计提", "BaddebtPrepareAfterProcess4EasOp_1", "fi-arapcommon");
        DynamicObjectCollection entries;
        DynamicObjectType dt = null;
        Map<Long, DynamicObject> customerIdAndPerpareBill = new HashMap<>(8);
        Long orgId = value.getLong("org.id");
        DynamicObject initDO = initObjMap.get(orgId);
        entries = value.getDynamicObjectCollection(ENTRY);

        int billnoCount = 0;
        for (DynamicObject entry : entries) {
            // The entry field e_srcbillid is read as the customer id. Entries with id 0 are
            // skipped.
            Long eCustomerId = entry.getLong("e_srcbillid");
            if (eCustomerId == 0L) {
                continue;
            }

            BigDecimal eStandardAmt = entry.getBigDecimal("e_standardamt");
            BigDecimal eOffsetAmt = entry.getBigDecimal("e_offsetamt");
            // 本期计提金额 = 标准计提金额 + 冲销计提金额（明细行）
            BigDecimal curAccruedAmt =  eStandardAmt.add(eOffsetAmt);
            // 本期计提金额为0，则不生成
            if (BigDecimal.ZERO.compareTo(curAccruedAmt) == 0) {
                continue;
            }

            // The first nonzero entry per customer creates a bill with its line at seq 1. Later
            // entries with the same customer are added to it as further lines.
            DynamicObject result = customerIdAndPerpareBill.get(eCustomerId);
            int i = 1;
            if (result == null) {
                // The counter numbers bills in order of first appearance of their customer. With
                // value's billno "B1", the first customer's bill gets "B1_1" and the second gets
                // "B1_2".
                ++billnoCount;
                result = BusinessDataServiceHelper.newDynamicObject(AR_BADDEBTPREPAREBILL);
                result.set("id", getUniqueKey());
                result.set("org", orgId);
                result.set("asstacttype", value.getString("asstacttype"));
                result.set("asstact", eCustomerId);

                result.set("billno", value.getString("billno") + "_" + billnoCount);
                result.set("billstatus", value.getString("billstatus"));
                result.set("accrualdate", value.getDate("accrualdate"));
                result.set("accrualobj", 1405616784618318848L);
                result.set("accrualmethod", value.getString("accrualmethod"));
                result.set("period", baddebtRecordPrePeriodMap.get(orgId));
                result.set("accrualfrequency", value.getString("accrualfrequency"));
                // The bill's agingrange is taken from the first nonzero entry of that customer;
                // later entries do not change it.
                result.set("agingrange", entry.getString("e_agingrange"));

                result.set("accrualpercent", entry.getBigDecimal("e_accrualpercent"));
                result.set("isoffset", false);
                result.set("remark", accrualTypeName);
                result.set("currency", value.getLong("currency.id"));
                result.set("basecurrency", initDO.getLong("standardcurrency.id"));
                result.set("exratetable", initDO.getLong("exratetable.id"));
                result.set("exratedate", value.getDate("exratedate"));
                result.set("quotation", value.getString("quotation"));
                result.set("exchangerate", value.getBigDecimal("exchangerate"));
                result.set("sourcebilltype", "ar_finarbill");
                // 头金额全部初始化为0，后续会回写
                result.set("curaccruedamt", BigDecimal.ZERO);
                result.set("curaccruedlocalamt", BigDecimal.ZERO);
                result.set("curaccrualamt", BigDecimal.ZERO);
                result.set("curaccruallocalamt", BigDecimal.ZERO);
                result.set("billsrctype", value.getString("billsrctype"));
                result.set("isvoucher", value.getBoolean("isvoucher"));

                result.set("creator", value.getLong("creator.id"));
                result.set("modifier", value.getLong("modifier.id"));
                result.set("auditor", value.getLong("auditor.id"));
                result.set("createtime", value.getDate("createtime"));
                result.set("modifytime", value.getDate("modifytime"));
                result.set("auditdate", value.getDate("auditdate"));
            } else {
                i = result.getDynamicObjectCollection(ENTRY).size() + 1;
            }

            if (dt == null) {
                EntryProp prop = (EntryProp) EntityMetadataCache
                        .getDataEntityType(result.getDataEntityType().getName()).findProperty(ENTRY);
                // 获取集合内部动态对象类型
                dt = prop.getDynamicCollectionItemPropertyType();
            }

            DynamicObject entriesResult = new DynamicObject(dt);
            entriesResult.set("seq", i);
            entriesResult.set("e_accrualpercent", entry.getBigDecimal("e_accrualpercent"));
            entriesResult.set("e_curaccruedamt", curAccruedAmt);
            entriesResult.set("e_curaccrualamt", curAccruedAmt);
            BigDecimal exchangeRate = value.getBigDecimal("exchangerate");
            if (BigDecimal.ONE.equals(exchangeRate)) {
                entriesResult.set("e_curaccruedlocalamt", curAccruedAmt);
                entriesResult.set("e_curaccruallocalamt", curAccruedAmt);
            } else {
                int precision = initDO.getInt("standardcurrency.amtprecision");
                BigDecimal entryLocalAmt = curAccruedAmt.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
                entriesResult.set("e_curaccruedlocalamt", entryLocalAmt);
                entriesResult.set("e_curaccruallocalamt", entryLocalAmt);
            }

            // Only the external system ids are copied to the line. Unlike the per-bill rebuild, no
            // e_srcbillid or e_srcentryid is set here.
            entriesResult.set("e_srcsysbillid", entry.getString("e_srcsysbillid"));
            entriesResult.set("e_srcsysbillentryid", entry.getString("e_srcsysbillentryid"));

            // 回写头金额
            BigDecimal headAmt = result.getBigDecimal("curaccruedamt")
                    .add(curAccruedAmt);
            BigDecimal headLocalAmt = result.getBigDecimal("curaccruedlocalamt")
                    .add(entriesResult.getBigDecimal("e_curaccruedlocalamt"));
            result.set("curaccruedamt", headAmt);
            result.set("curaccruedlocalamt", headLocalAmt);
            result.set("curaccrualamt", headAmt);
            result.set("curaccruallocalamt", headLocalAmt);

            result.getDynamicObjectCollection(ENTRY).add(entriesResult);
            customerIdAndPerpareBill.put(eCustomerId, result);
        }
        saveBillList.addAll(customerIdAndPerpareBill.values());
    }

    /**
     * Rewrites the loaded summary bill in place, keeping its own id and billno. It drops zero
     * lines, renumbers and converts the rest, and recomputes the header local amounts from them.
     */
    private void rebuildByAnalys(DynamicObject value,
                                  List<DynamicObject> saveBillList,
                                  Map<Long, Long> baddebtRecordPrePeriodMap,
                                  Map<Long, DynamicObject> initObjMap) {
        String accrualTypeName = ResManager.loadKDString("按汇总计提", "BaddebtPrepareAfterProcess4EasOp_2", "fi-arapcommon");
        // 标准金额和冲销金额为头金额
        BigDecimal standardAmt = value.getBigDecimal("standardamt");
        BigDecimal offsetAmt = value.getBigDecimal("offsetamt");
        // Header amount is standard minus offset, whereas the per-bill and per-customer methods
        // add the two entry amounts. For example, 500 − 120 = 380.
        BigDecimal curAccruedAmt = standardAmt.subtract(offsetAmt);
        Long orgId = value.getLong("org.id");
        DynamicObject initDO = initObjMap.get(orgId);
        value.set("accrualobj", 1405616784618318848L);
        value.set("period", baddebtRecordPrePeriodMap.get(orgId));
        value.set("isoffset", false);
        value.set("remark", accrualTypeName);
        value.set("sourcebilltype", "ar_finarbill");
        value.set("basecurrency", initDO.getLong("standardcurrency.id"));
        value.set("exratetable", initDO.getLong("exratetable.id"));

        //头金额
        value.set("curaccruedamt", curAccruedAmt);
        // Local header amounts start at zero and are rebuilt as the sum of the kept lines' local
        // amounts in the loop below.
        value.set("curaccruedlocalamt", BigDecimal.ZERO);
        value.set("curaccrualamt", curAccruedAmt);
        value.set("curaccruallocalamt", BigDecimal.ZERO);

        // 根据汇率判断是否需要计算本位币
        BigDecimal exchangeRate = value.getBigDecimal("exchangerate");
        int precision = initDO.getInt("standardcurrency.amtprecision");
        // equals is scale-sensitive, so only a rate exactly equal to BigDecimal.ONE skips the
        // multiply-and-round step.
        boolean countLocalAmtTag = !BigDecimal.ONE.equals(exchangeRate);

        DynamicObjectCollection entries = value.getDynamicObjectCollection(ENTRY);
        // Kept lines are gathered in a separate collection and swapped in after the loop, because
        // the loop is iterating over the original collection.
        DynamicObjectCollection saveEntries = new DynamicObjectCollection();
        int i = 0;
        // 清洗无用的坏账计提明细
        for (DynamicObject entriesResult : entries) {
            //按汇总计提:若明细行本期发生计提为0，明细行过滤
            BigDecimal eCuraccruedAmt = entriesResult.getBigDecimal("e_curaccruedamt");
            if (BigDecimal.ZERO.compareTo(eCuraccruedAmt) == 0) {
                continue;
            }

            // Kept lines are renumbered from 1. For example, lines with amounts 0, 50, 0 and 30
            // keep only the 50 and 30 lines, as seq 1 and 2.
            ++i;
            entriesResult.set("seq", i);
            if (countLocalAmtTag) {
                BigDecimal entryLocalAmt = eCuraccruedAmt.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
                entriesResult.set("e_curaccruedlocalamt", entryLocalAmt);
                entriesResult.set("e_curaccruallocalamt", entryLocalAmt);
            } else {
                entriesResult.set("e_curaccruedlocalamt", eCuraccruedAmt);
                entriesResult.set("e_curaccruallocalamt", eCuraccruedAmt);
            }

            //回写头金额
            BigDecimal headLocalAmt = value.getBigDecimal("curaccruedlocalamt")
                    .add(entriesResult.getBigDecimal("e_curaccruedlocalamt"));
            value.set("curaccruedlocalamt", headLocalAmt);
            value.set("curaccruallocalamt", headLocalAmt);

            saveEntries.add(entriesResult);
        }

        // 标准金额、冲销金额写入0
        value.set("standardamt", BigDecimal.ZERO);
        value.set("offsetamt", BigDecimal.ZERO);

        // If every line was zero, the bill is not added to saveBillList, though value has still
        // been changed in memory.
        if (saveEntries.size() > 0) {
            entries.clear();
            entries.addAll(saveEntries);
            saveBillList.add(value);
        }
    }

    /**
     * Builds one dmw_easidchange row per bill that has lines. Each row links the external ids of
     * the bill's first line to the bill's id under conparentid.
     */
    private List<DynamicObject> prepareDmwDynamicObject(List<DynamicObject> saveBillList) {
        List<DynamicObject> easIdChangeList = new ArrayList<>(8);
        for (DynamicObject xhBill : saveBillList) {
            DynamicObjectCollection entries = xhBill.getDynamicObjectCollection(ENTRY);
            if (entries.size() <= 0) {
                continue;
            }
            // Only the first line's e_srcsysbillid and e_srcsysbillentryid are recorded, even when
            // the bill has several lines.
            DynamicObject entry = entries.get(0);
            DynamicObject easIdChange = BusinessDataServiceHelper.newDynamicObject(DMW_EASIDCHANGE);
            easIdChange.set("bostype", EAS_AR_BADDEBT_BOSTYPE);
            easIdChange.set("easparentid", entry.getString("e_srcsysbillid"));
            easIdChange.set("easentryid", entry.getString("e_srcsysbillentryid"));
            easIdChange.set("conentity", AR_BADDEBTPREPAREBILL);
            easIdChange.set("conparentid", xhBill.getLong("id"));
            easIdChangeList.add(easIdChange);
        }

        return easIdChangeList;
    }

    /**
     * 获取唯一主键
     */
    private long getUniqueKey() {
        // Refetches a new batch of 100 ids when the iterator is null or exhausted, so every call
        // returns the next unused id of the current batch.
        if (uniqueKeyIterator == null || !uniqueKeyIterator.hasNext()) {
            uniqueKeyIterator = Arrays.stream(DB.genGlobalLongIds(100)).iterator();
        }
        return uniqueKeyIterator.next();
    }
}
