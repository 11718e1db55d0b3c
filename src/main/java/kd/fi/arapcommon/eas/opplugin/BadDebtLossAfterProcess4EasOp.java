/*
 * After the operation transaction ends, it reloads the bad-debt loss bills and fills a missing
 * exchange rate table or base currency from their organisation's AR or AP init record. It then
 * looks up each bill's source ar_finarbill. Bills without a source are deleted. The others get
 * entry, header and plan fields derived from the source and from their own amounts, and are then
 * saved. Deletes and saves both go in batches of 10000. handleEntryField must run before
 * handleHeadField and handlePlanEntryField, because both of those read the e_unsettleamt that it
 * writes.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BadDebtLossAfterProcess4EasOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(BadDebtLossAfterProcess4EasOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adds org to the fields the operation loads for its data entities.
        fieldKeys.add("org");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        logger.info("BadDebtLossAfterProcess4EasOp endOperationTransaction begin.");

        // Only the IDs are taken from the event; the bills are reloaded with the fields listed in
        // getSelector, and all later reads and writes use these reloaded objects.
        DynamicObject[] dataEntities = getBills(e);

        Set<Long> orgIds = new HashSet<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            orgIds.add(dataEntity.getLong("org.id"));
        }
        // All organisations' init records are fetched in one query before the loop.
        Map<Long, DynamicObject> initObjMap = getInitObjMap(orgIds);

        // 汇率表、本位币为空时取组织初始化的设置
        for (DynamicObject dataEntity : dataEntities) {
            long orgId = dataEntity.getLong("org.id");
            DynamicObject initObj = initObjMap.get(orgId);
            // A bill whose organisation has no init record keeps its null exchange rate table or
            // base currency.
            if (initObj != null) {
                if (dataEntity.getDynamicObject("exratetable") == null) {
                    dataEntity.set("exratetable", initObj.getDynamicObject("exratetable"));
                }
                if (dataEntity.getDynamicObject("basecurrency") == null) {
                    dataEntity.set("basecurrency", initObj.getDynamicObject("standardcurrency"));
                }
            }
        }

        // Header source IDs are collected into a set, so bills sharing a source cause one lookup.
        Set<Long> sourceBillIdSet = Arrays.stream(dataEntities).map(data -> data.getLong("sourcebillid")).collect(Collectors.toSet());
        Map<Long, DynamicObject> finArBillMap = getSrcFinBills(sourceBillIdSet);

        // 找不到来源单的单据删除，其余单据补全字段后保存，均按10000条分批处理
        List<Long> noSrcBillIds = new ArrayList<>(8);
        List<DynamicObject> saveDatas = new ArrayList<>(8);

        for (DynamicObject dataEntity : dataEntities) {

            Long srcBillId = dataEntity.getLong("sourcebillid");
            DynamicObject finArBill = finArBillMap.get(srcBillId);
            // A bill whose source cannot be loaded is queued for deletion; the queue is flushed
            // and cleared at 10000 IDs so it never grows past that size.
            if (finArBill == null) {
                noSrcBillIds.add(dataEntity.getLong("id"));
                if (noSrcBillIds.size() >= 10000) {
                    DeleteServiceHelper.delete(billEntityType.getName(), new QFilter[]{new QFilter("id", "in", noSrcBillIds)});
                    noSrcBillIds.clear();
                }
                continue;
            }
            // Order matters: the header and plan steps read e_unsettleamt, which handleEntryField
            // has just set.
            handleEntryField(finArBill, dataEntity);
            handleHeadField(finArBill, dataEntity);
            handlePlanEntryField(finArBill, dataEntity);
            saveDatas.add(dataEntity);
            // Bills are saved once 10000 have collected, and the list is then cleared.
            if (saveDatas.size() >= 10000) {
                SaveServiceHelper.save(saveDatas.toArray(new DynamicObject[0]));
                saveDatas.clear();
            }

        }

        // Flushes the remainder of both batches after the loop.
        if (!noSrcBillIds.isEmpty()) {
            DeleteServiceHelper.delete(billEntityType.getName(), new QFilter[]{new QFilter("id", "in", noSrcBillIds)});
        }
        if (!saveDatas.isEmpty()) {
            SaveServiceHelper.save(saveDatas.toArray(new DynamicObject[0]));
        }

        logger.info("BadDebtLossAfterProcess4EasOp endOperationTransaction end.");
    }

    private void handleEntryField(DynamicObject finArBill, DynamicObject dataEntity) {
        DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entry");
        for (DynamicObject entry : entries) {
            // Each loss entry is matched to the source entry whose id equals e_srcentryid, by a
            // linear scan of the source entries.
            Long srcEntryId = entry.getLong("e_srcentryid");
            DynamicObject finArBillEntry = null;

            DynamicObjectCollection finArBillEntries = finArBill.getDynamicObjectCollection("entry");
            for (DynamicObject billEntry : finArBillEntries) {
                if (srcEntryId.equals(billEntry.getLong("id"))) {
                    finArBillEntry = billEntry;
                    break;
                }
            }

            // An unmatched entry is logged and keeps its loaded values.
            if (finArBillEntry == null) {
                logger.info("no match entry");
                continue;
            }
            // 未锁定金额 = 坏账金额 - 已结算金额
            BigDecimal unLockAmt = entry.getBigDecimal("e_baddebtamt").subtract(entry.getBigDecimal("e_settledamt"));
            entry.set("e_unlockamt", unLockAmt);
            entry.set("e_unsettleamt", unLockAmt);
            // The receivable amount takes the source entry's unlocked amount, not its full amount.
            entry.set("e_recamt", finArBillEntry.getBigDecimal("e_unlockamt"));
            entry.set("e_material", finArBillEntry.get("e_material"));
            entry.set("e_expenseitem", finArBillEntry.get("e_expenseitem"));
            entry.set("e_project", finArBillEntry.get("project"));

        }
    }

    private void handleHeadField(DynamicObject finArBill, DynamicObject dataEntity) {
        // Only the first entry feeds the header, so each bill needs at least one entry or get(0)
        // throws.
        DynamicObject entry = dataEntity.getDynamicObjectCollection("entry").get(0);
        BigDecimal entryBadAmt = entry.getBigDecimal("e_baddebtamt");
        BigDecimal entryUnsettleAmt = entry.getBigDecimal("e_unsettleamt");
        dataEntity.set("recamt", finArBill.getBigDecimal("recamount"));
        dataEntity.set("unsettleamt", entryUnsettleAmt);
        // Status from the first entry: an unsettled amount of 0 is settled, equal to the bad-debt
        // amount is unsettle, and anything else is partsettle; with bad debt 1000 and unsettled
        // 700 the status is partsettle.
        if (BigDecimal.ZERO.compareTo(entryUnsettleAmt) == 0) {
            dataEntity.set("settlestatus", "settled");
        } else if (entryBadAmt.compareTo(entryUnsettleAmt) == 0) {
            dataEntity.set("settlestatus", "unsettle");
        } else {
            dataEntity.set("settlestatus", "partsettle");
        }
        dataEntity.set("isperiod", finArBill.getBoolean("isperiod"));
        dataEntity.set("biztypef7", finArBill.get("biztypef7"));
    }

    private void handlePlanEntryField(DynamicObject finArBill, DynamicObject dataEntity) {
        // Uses the first row of the loss plan, the loss entry and the source plan, so each of
        // these collections must be non-empty.
        DynamicObject lossBillPlanEntry = dataEntity.getDynamicObjectCollection("planentry").get(0);
        DynamicObject lossBillEntry = dataEntity.getDynamicObjectCollection("entry").get(0);
        DynamicObject planEntity = finArBill.getDynamicObjectCollection("planentity").get(0);
        lossBillPlanEntry.set("p_duedate", planEntity.getDate("planduedate"));
        lossBillPlanEntry.set("p_settletype", planEntity.get("plansettletype"));
        // p_recamt comes from the source plan's unlocked amount, while the unsettled and unlocked
        // plan amounts copy the loss entry's e_unsettleamt.
        lossBillPlanEntry.set("p_recamt", planEntity.getBigDecimal("unplanlockamt"));
        lossBillPlanEntry.set("p_unsettleamt", lossBillEntry.getBigDecimal("e_unsettleamt"));
        lossBillPlanEntry.set("p_unlockamt", lossBillEntry.getBigDecimal("e_unsettleamt"));
        lossBillPlanEntry.set("p_srcplanentryid", planEntity.getLong("id"));
    }

    private DynamicObject[] getBills(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> billIds = Arrays.stream(dataEntities).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // Any field that the handle methods read or write must be listed in getSelector, because
        // only those fields are loaded here.
        return BusinessDataServiceHelper.load(billEntityType.getName(), String.join(",", getSelector()), new QFilter[]{new QFilter("id", "in", billIds)});
    }

    /**
     * 查询组织的初始化设置
     *
     * @param orgIds 组织id集合
     * @return <组织id, 初始化设置>
     */
    private Map<Long, DynamicObject> getInitObjMap(Set<Long> orgIds) {
        // An entity name beginning with "ar" selects ar_init; any other name selects ap_init.
        boolean isAr = billEntityType.getName().startsWith("ar");
        DynamicObject[] initObjs = BusinessDataServiceHelper.load(isAr ? "ar_init" : "ap_init", "exratetable,standardcurrency,org", new QFilter[]{new QFilter("org", "in", orgIds)});
        Map<Long, DynamicObject> initObjMap = new HashMap<>(8);
        for (DynamicObject initObj : initObjs) {
            // If one organisation has several init records, the last one loaded wins.
            initObjMap.put(initObj.getLong("org.id"), initObj);
        }
        return initObjMap;
    }

    /**
     * 查询来源财务应收单
     *
     * @param sourceBillIdSet 来源单据ID集合
     * @return <来源单据ID, 财务应收单>
     */
    private Map<Long, DynamicObject> getSrcFinBills(Set<Long> sourceBillIdSet) {
        Map<Long, DynamicObject> result = new HashMap<>(8);
        // The source is always loaded from ar_finarbill, with its header, entry and plan fields,
        // whichever entity this plugin runs on.
        DynamicObject[] finArBills = BusinessDataServiceHelper.load("ar_finarbill", "id,isperiod,biztypef7,recamount,e_recamount,e_unlockamt,e_material,e_expenseitem,project,planduedate,plansettletype,e_recamt,e_unsettleamt,unplanlockamt", new QFilter[]{new QFilter("id", "in", sourceBillIdSet)});
        if (finArBills != null && finArBills.length > 0) {
            // Duplicate IDs keep the later bill; when nothing loads, the map stays empty and every
            // bill is then deleted.
            result = Arrays.stream(finArBills).collect(Collectors.toMap(e -> e.getLong("id"), Function.identity(), (v1, v2) -> v2));
        }
        return result;
    }

    /**
     * Lists the header, entry and plan field names that getBills joins with commas into the load
     * selector.
     */
    private List<String> getSelector() {
        List<String> selector = new ArrayList<>(64);
        // 表头字段
        selector.add("org");
        selector.add("exratetable");
        selector.add("basecurrency");
        selector.add("sourcebillid");
        selector.add("recamt");
        selector.add("unsettleamt");
        selector.add("settlestatus");
        selector.add("isperiod");
        selector.add("biztypef7");

        // 分录字段
        selector.add("e_srcentryid");
        selector.add("e_baddebtamt");
        selector.add("e_settledamt");
        selector.add("e_unlockamt");
        selector.add("e_unsettleamt");
        selector.add("e_recamt");
        selector.add("e_material");
        selector.add("e_expenseitem");
        selector.add("e_project");

        // 收款计划字段
        selector.add("p_duedate");
        selector.add("p_settletype");
        selector.add("p_recamt");
        selector.add("p_unsettleamt");
        selector.add("p_unlockamt");
        selector.add("p_srcplanentryid");

        return selector;
    }

}
