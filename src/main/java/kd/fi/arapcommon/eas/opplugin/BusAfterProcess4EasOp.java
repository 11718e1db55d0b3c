/*
 * Finishes migrated estimate bills after the save transaction: it reloads them with a wide field
 * list and fills a missing exchange-rate table or base currency from the org's AR or AP init
 * record. Bills whose remark contains the localized write-off text are marked as adjusting and
 * have their own unwritten-off entry fields zeroed. Each bill's entry amounts are rolled up to its
 * header and its source bill numbers are set, then all bills are saved. Afterwards the source
 * bills those write-offs point at are loaded, get the write-off amounts and quantity added into
 * their unwritten-off fields, and are re-summed and saved. Journals are then pushed for the
 * migrated bills. The billModel field is chosen at the start of each call and read by getSelector
 * and both sum-list methods, so it must be set before any of them runs.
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
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.eas.helper.MoveEasCommonHelper;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.model.BusApBillModel;
import kd.fi.arapcommon.model.BusArBillModel;
import kd.fi.arapcommon.model.BusBillModel;

/**
 * EAS迁移暂估单后处理
 *
 */
public class BusAfterProcess4EasOp extends AbstractOperationServicePlugIn {

    /**
     * 日志工具类.
     */
    private final static Log logger = LogFactory.getLog(BusAfterProcess4EasOp.class);

    /**
     * Default AR model, replaced at the start of every endOperationTransaction; it is instance
     * state that supplies the field names for all the helper methods below.
     */
    private BusBillModel billModel = new BusArBillModel();

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        logger.info("BusAfterProcess4EasOp endOperationTransaction begin.");
        // Only the exact name "ar_busbill" selects the AR model; any other entity name gets the AP
        // model. This must run before getBusArBills, because getSelector builds its field list
        // from billModel.
        if ("ar_busbill".equals(this.billEntityType.getName())) {
            this.billModel = new BusArBillModel();
        } else {
            this.billModel = new BusApBillModel();
        }
        // Reloads the bills by id with the full getSelector field list, so every head and entry
        // field read or written below is present on the objects that are later saved.
        DynamicObject[] dataEntities = getBusArBills(e);
        Set<Long> orgIds = new HashSet<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            orgIds.add(dataEntity.getLong("org.id"));
        }
        // Maps org id to its init record. An org with no init record is absent from the map, so
        // its bills keep whatever exchange-rate table and base currency they already have.
        Map<Long, DynamicObject> initObjMap = getInitObjMap(orgIds);
        Set<Long> srcBusIds = new HashSet<>(2);
        Map<Long, List<DynamicObject>> entryMap = new HashMap<>(2);
        // Source types and ids are collected across the whole batch, and bill numbers are looked
        // up in one call, before the per-bill loop.
        Map<String, Set<Long>> srcTypeAndSrcIdMap = MoveEasCommonHelper.buildSrcTypeAndSrcId(dataEntities, billModel);
        Map<String, Map<Long, String>> srcTypeAndBillNoMap = MoveEasCommonHelper.findSrcTypeAndBillNo(srcTypeAndSrcIdMap);
        for (DynamicObject dataEntity : dataEntities) {
            long orgId = dataEntity.getLong("org.id");
            DynamicObject initObj = initObjMap.get(orgId);
            if (initObj != null) {
                // Values are filled only when empty; a bill that already has an exchange-rate
                // table or base currency keeps it.
                if (dataEntity.getDynamicObject(billModel.HEAD_EXRATETABLE) == null) {
                    dataEntity.set(billModel.HEAD_EXRATETABLE, initObj.getDynamicObject("exratetable"));
                }
                if (dataEntity.getDynamicObject(billModel.HEAD_BASECURRENCY) == null) {
                    dataEntity.set(billModel.HEAD_BASECURRENCY, initObj.getDynamicObject("standardcurrency"));
                }
            }
            String remark = dataEntity.getString(billModel.HEAD_REMARK);
            // isWoff is true when the remark contains the text loaded under resource key
            // BusAfterProcess4EasOp_0; that text decides the write-off path.
            boolean isWoff = remark.contains(ResManager.loadKDString("冲回", "BusAfterProcess4EasOp_0", "fi-arapcommon", new Object[0]));
            if (isWoff) {
                // 冲回
                srcBusIds.add(dataEntity.getLong(billModel.HEAD_SOURCEBILLID));
                // Both the header source id and each entry's source id go into srcBusIds. It is a
                // set, so a source bill named several times is loaded once.
                dataEntity.set(billModel.HEAD_ISADJUST, isWoff);
                DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(billModel.ENTRY);
                for (DynamicObject entry : entryColl) {
                    // Keyed by the source entry id; every write-off entry pointing at the same
                    // source entry is kept and added to the source.
                    entryMap.computeIfAbsent(entry.getLong(billModel.E_SOURCEBILLENTRYID), k -> new ArrayList<>()).add(entry);
                    srcBusIds.add(entry.getLong(billModel.E_SOURCEBILLID));
                    // The write-off bill's own unwritten-off amounts and quantity are zeroed, so
                    // it carries no open balance of its own.
                    entry.set(billModel.E_UNWOFFNOTAXAMT, 0);
                    entry.set(billModel.E_UNWOFFNOTAXLOCAMT, 0);
                    entry.set(billModel.E_UNWOFFTAX, 0);
                    entry.set(billModel.E_UNWOFFTAXLOCAL, 0);
                    entry.set(billModel.E_UNWOFFQTY, 0);
                }
            }
            // 分录金额字段汇总到表头
            List<Tuple<String, String>> sumAmtFieldList = getSumAmtFieldList();
            // Runs after the zeroing above, so a write-off bill's header unwritten-off totals come
            // from the zeroed entry values. The field list is rebuilt for every bill from the
            // current billModel.
            MoveEasCommonHelper.entryAmtSumToHead(dataEntity, billModel.ENTRY, sumAmtFieldList);
            // 源单据号赋值
            MoveEasCommonHelper.dealSrcBillNoSetValue(srcTypeAndBillNoMap, dataEntity, billModel);
        }
        // The migrated bills are saved before their sources are loaded, so a source bill in this
        // same call is written off on its saved values and not saved again from a stale copy.
        SaveServiceHelper.save(dataEntities);
        // Skipped when the batch holds no write-off bill, so no source bills are loaded or saved.
        if (!srcBusIds.isEmpty()) {
            // 根据冲回单据，更新源单未冲回字段
            DynamicObject[] srcBusBills = BusinessDataServiceHelper.load(billEntityType.getName(),
                    "unwoffnotaxamt,unwoffnotaxlocamt,unwofftax,unwofftaxlocal," +
                            "entry.id,entry.e_iswriteoff,entry.e_unwoffqty,entry.e_unwoffnotaxamt,entry.e_unwoffnotaxlocamt,entry.e_unwofftax,entry.e_unwofftaxlocal,entry.e_unwoffamt",
                    new QFilter[] {new QFilter("id", "in", srcBusIds)});
            // Only the four header unwritten-off totals and the entry fields changed below are
            // loaded, so nothing else on the source bills is touched.
            logger.info("BusAfterProcess4EasOp srcBusBills: " + srcBusBills.length);
            // Each matched source entry gets every write-off entry's amount, local amount, tax,
            // local tax and quantity added to its unwritten-off fields. A write-off entry normally
            // carries negative values, e.g. source unwritten-off qty 10 plus write-off qty -10
            // gives 0.
            for (DynamicObject srcBusBill : srcBusBills) {
                DynamicObjectCollection entrys = srcBusBill.getDynamicObjectCollection("entry");
                for (DynamicObject srcBillEntry : entrys) {
                    // Source entries with no write-off entry pointing at them are left unchanged.
                    Long entryId = srcBillEntry.getLong("id");
                    List<DynamicObject> tarBillEntries = entryMap.get(entryId);
                    if (tarBillEntries == null) {
                        continue;
                    }
                    // The quantity is summed into a local and written once after the inner loop,
                    // while the four amounts are updated in place for each write-off entry.
                    // Example: unwritten-off qty 10 with write-off entries of -4 and -6 gives 0.
                    BigDecimal unWoffQty = srcBillEntry.getBigDecimal(billModel.E_UNWOFFQTY);
                    for (DynamicObject tarBillEntry : tarBillEntries) {
                        srcBillEntry.set(billModel.E_UNWOFFNOTAXAMT, srcBillEntry.getBigDecimal(billModel.E_UNWOFFNOTAXAMT).add(tarBillEntry.getBigDecimal(billModel.E_AMOUNT)));
                        srcBillEntry.set(billModel.E_UNWOFFNOTAXLOCAMT, srcBillEntry.getBigDecimal(billModel.E_UNWOFFNOTAXLOCAMT).add(tarBillEntry.getBigDecimal(billModel.E_LOCALAMT)));
                        srcBillEntry.set(billModel.E_UNWOFFTAX, srcBillEntry.getBigDecimal(billModel.E_UNWOFFTAX).add(tarBillEntry.getBigDecimal(billModel.E_TAX)));
                        srcBillEntry.set(billModel.E_UNWOFFTAXLOCAL, srcBillEntry.getBigDecimal(billModel.E_UNWOFFTAXLOCAL).add(tarBillEntry.getBigDecimal(billModel.E_TAXLOCALAMT)));
                        unWoffQty = unWoffQty.add(tarBillEntry.getBigDecimal(billModel.E_QUANTITY));
                    }
                    srcBillEntry.set(billModel.E_UNWOFFQTY, unWoffQty);
                    // compareTo ignores scale, so 0.00 also counts as zero. The write-off flag is
                    // only ever set to true here; a non-zero result leaves the stored flag as it
                    // was.
                    if (unWoffQty.compareTo(BigDecimal.ZERO) == 0) {
                        srcBillEntry.set(billModel.E_ISWRITEOFF, Boolean.TRUE);
                    }
                }
                // 分录金额字段汇总到表头
                List<Tuple<String, String>> sumAmtFieldList = getSumAmtFieldList4Woff();
                // Only the four unwritten-off pairs are re-summed, because those are the only
                // amount fields changed and loaded on the source bills.
                MoveEasCommonHelper.entryAmtSumToHead(srcBusBill, billModel.ENTRY, sumAmtFieldList);
            }
            // 保存源单
            SaveServiceHelper.save(srcBusBills);
        }
        // 生成并保存流水
        JournalService journalService = new JournalService();
        // Journals are pushed for the migrated bills only, not for the updated source bills.
        journalService.pushAndSaveJournals(dataEntities);
        logger.info("BusAfterProcess4EasOp endOperationTransaction end.");
    }

    /**
     * Builds twelve entry-to-header pairs: eight amount, tax, price-tax and unwritten-off pairs
     * plus the four from getSumAmtFieldList4Woff. Field names come from the current billModel.
     */
    private List<Tuple<String, String>> getSumAmtFieldList() {
        List<Tuple<String, String>> sumAmtFieldList = new ArrayList<>(16);
        sumAmtFieldList.add(Tuple.create(billModel.E_AMOUNT, billModel.HEAD_AMOUNT));
        sumAmtFieldList.add(Tuple.create(billModel.E_LOCALAMT, billModel.HEAD_LOCALAMT));
        sumAmtFieldList.add(Tuple.create(billModel.E_TAX, billModel.HEAD_TAX));
        sumAmtFieldList.add(Tuple.create(billModel.E_TAXLOCALAMT, billModel.HEAD_TAXLOCAMT));
        sumAmtFieldList.add(Tuple.create(billModel.E_PRICETAXTOTAL, billModel.HEAD_PRICETAXTOTAL));
        sumAmtFieldList.add(Tuple.create(billModel.E_PRICETAXTOTALLOC, billModel.HEAD_PRICETAXTOTALLOC));
        sumAmtFieldList.add(Tuple.create(billModel.E_UNWOFFAMT, billModel.HEAD_UNWOFFAMT));
        sumAmtFieldList.add(Tuple.create(billModel.E_UNWOFFLOCAMT, billModel.HEAD_UNWOFFLOCAMT));
        sumAmtFieldList.addAll(getSumAmtFieldList4Woff());
        return sumAmtFieldList;
    }

    /**
     * The four unwritten-off pairs (no-tax amount, its local amount, tax, local tax). They are
     * used alone when re-summing source bills and are also appended to the full list.
     */
    private List<Tuple<String, String>> getSumAmtFieldList4Woff() {
        List<Tuple<String, String>> sumAmtFieldList = new ArrayList<>(16);
        sumAmtFieldList.add(Tuple.create(billModel.E_UNWOFFNOTAXAMT, billModel.HEAD_UNWOFFNOTAXAMT));
        sumAmtFieldList.add(Tuple.create(billModel.E_UNWOFFNOTAXLOCAMT, billModel.HEAD_UNWOFFNOTAXLOCAMT));
        sumAmtFieldList.add(Tuple.create(billModel.E_UNWOFFTAX, billModel.HEAD_UNWOFFTAX));
        sumAmtFieldList.add(Tuple.create(billModel.E_UNWOFFTAXLOCAL, billModel.HEAD_UNWOFFTAXLOCAL));
        return sumAmtFieldList;
    }

    /**
     * Loads only bills whose ids came with the event, using the current entity type name and the
     * billModel field list.
     */
    private DynamicObject[] getBusArBills(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> billIds = Arrays.stream(dataEntities).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        return BusinessDataServiceHelper.load(billEntityType.getName(), String.join(",", getSelector()),
                new QFilter[] {new QFilter("id", "in", billIds)});
    }

    /**
     * Field names come from billModel, so the list matches AR or AP only after
     * endOperationTransaction has chosen the model. It includes the entry source ids that entryMap
     * and srcBusIds are built from.
     */
    private List<String> getSelector() {
        List<String> selector = new ArrayList<>(64);
        selector.add(this.billModel.HEAD_PK);
        selector.add(this.billModel.HEAD_ORG);
        selector.add(this.billModel.HEAD_BILLNO);
        selector.add(this.billModel.HEAD_REMARK);
        selector.add(this.billModel.HEAD_BIZDATE);
        selector.add(this.billModel.HEAD_DUEDATE);
        selector.add(this.billModel.HEAD_ASSTACT);
        selector.add(this.billModel.HEAD_ASSTACTTYPE);
        selector.add(this.billModel.HEAD_BILLTYPE);
        selector.add(this.billModel.HEAD_EXRATETABLE);
        selector.add(this.billModel.HEAD_EXCHANGERATE);
        selector.add(this.billModel.HEAD_CURRENCY);
        selector.add(this.billModel.HEAD_ISPERIOD);
        selector.add(this.billModel.HEAD_ISADJUST);
        selector.add(this.billModel.HEAD_ISINCLUDETAX);
        selector.add(this.billModel.HEAD_ISPRICETOTAL);
        selector.add(this.billModel.HEAD_PAYPROPERTY);
        selector.add(this.billModel.HEAD_BASECURRENCY);
        selector.add(this.billModel.HEAD_BILLSTATUS);
        selector.add(this.billModel.HEAD_SOURCEBILLID);
        selector.add(this.billModel.HEAD_SOURCEBILLTYPE);
        selector.add(this.billModel.HEAD_SOURCEBILLNO);
        selector.add(this.billModel.E_QUANTITY);
        selector.add(this.billModel.E_MATERIAL);
        selector.add(this.billModel.E_EXPENSEITEM);
        selector.add(this.billModel.E_SOURCEBILLID);
        selector.add(this.billModel.E_SOURCEBILLENTRYID);
        selector.add(this.billModel.HEAD_PRICETAXTOTAL);
        selector.add(this.billModel.HEAD_PRICETAXTOTALLOC);
        selector.add(this.billModel.HEAD_AMOUNT);
        selector.add(this.billModel.HEAD_LOCALAMT);
        selector.add(this.billModel.HEAD_TAX);
        selector.add(this.billModel.HEAD_TAXLOCAMT);
        selector.add(this.billModel.E_PRICETAXTOTAL);
        selector.add(this.billModel.E_PRICETAXTOTALLOC);
        selector.add(this.billModel.E_AMOUNT);
        selector.add(this.billModel.E_LOCALAMT);
        selector.add(this.billModel.E_TAX);
        selector.add(this.billModel.E_TAXLOCALAMT);
        selector.add(this.billModel.HEAD_UNWOFFAMT);
        selector.add(this.billModel.HEAD_UNWOFFLOCAMT);
        selector.add(this.billModel.HEAD_UNWOFFNOTAXAMT);
        selector.add(this.billModel.HEAD_UNWOFFNOTAXLOCAMT);
        selector.add(this.billModel.HEAD_UNWOFFTAX);
        selector.add(this.billModel.HEAD_UNWOFFTAXLOCAL);
        selector.add(this.billModel.E_UNWOFFQTY);
        selector.add(this.billModel.E_UNWOFFAMT);
        selector.add(this.billModel.E_UNWOFFLOCAMT);
        selector.add(this.billModel.E_UNWOFFNOTAXAMT);
        selector.add(this.billModel.E_UNWOFFNOTAXLOCAMT);
        selector.add(this.billModel.E_UNWOFFTAX);
        selector.add(this.billModel.E_UNWOFFTAXLOCAL);
        selector.add(this.billModel.E_ISWRITEOFF);
        selector.add(this.billModel.HEAD_INVOICEDAMT);
        selector.add(this.billModel.HEAD_INVOICEDLOCAMT);
        selector.add(this.billModel.HEAD_UNINVOICEDAMT);
        selector.add(this.billModel.HEAD_UNINVOICEDLOCAMT);
        selector.add(this.billModel.E_INVOICEDQTY);
        selector.add(this.billModel.E_UNINVOICEDQTY);
        selector.add(this.billModel.E_INVOICEDAMT);
        selector.add(this.billModel.E_INVOICEDLOCAMT);
        selector.add(this.billModel.E_UNINVOICEDAMT);
        selector.add(this.billModel.E_UNINVOICEDLOCAMT);
        selector.add(this.billModel.E_INVOICEDONOTAXAMT);
        selector.add(this.billModel.E_INVNOTAXLOCALAMT);
        selector.add(this.billModel.E_UNINVNOTAXAMT);
        selector.add(this.billModel.E_UNINVNOTAXLOCALAMT);
        return selector;
    }

    private Map<Long, DynamicObject> getInitObjMap(Set<Long> orgIds) {
        // Any entity name starting with "ar" reads ar_init, otherwise ap_init. This is a wider
        // test than the exact name check that chooses billModel.
        boolean isAr = billEntityType.getName().startsWith("ar");
        DynamicObject[] initObjs = BusinessDataServiceHelper.load(isAr ? "ar_init" : "ap_init", "exratetable,standardcurrency,org",
                new QFilter[] {new QFilter("org", "in", orgIds)});
        Map<Long, DynamicObject> initObjMap = new HashMap<>(8);
        for (DynamicObject initObj : initObjs) {
            // If two init records share an org, the later one in the loaded array replaces the
            // earlier in the map.
            initObjMap.put(initObj.getLong("org.id"), initObj);
        }
        return initObjMap;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adds org to the fields prepared for the operation's data entities.
        fieldKeys.add("org");
    }
}
