/*
 * Finishes payable or receivable finance bills that were synced from EAS, once their save
 * transaction has ended. endOperationTransaction collects the org and bill ids, reloads the bills
 * with the fields it needs, and fetches per-org init settings and source bill numbers in batches.
 * For each bill it fills the missing exchange-rate table and base currency, and recomputes entry
 * verification amounts and quantities. It then sums the entries into the head, rebuilds a single
 * plan row and sets settle and verify status, before the payable- or receivable-specific step. The
 * bills are then saved, pushed to journals and passed to EasSettleRecordHelper, in that order.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.eas.helper.EasSettleRecordHelper;
import kd.fi.arapcommon.eas.helper.MoveEasCommonHelper;
import kd.fi.arapcommon.helper.UnitConvertHelper;
import kd.fi.arapcommon.journal.JournalService;
import kd.fi.arapcommon.model.FinApBillModel;
import kd.fi.arapcommon.model.FinArBillModel;
import kd.fi.arapcommon.model.FinBillModel;

/**
 * @Description eas应收/应付账款同步成金蝶即时星成功之后的后续处理，并完成即时星与EAS核销/结算数据关系
 */
public class FinAfterProcess4EasOp extends AbstractOperationServicePlugIn {

    /**
     * Used only for the begin and end markers of endOperationTransaction.
     */
    private static final Log logger = LogFactory.getLog(FinAfterProcess4EasOp.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Asks for org on the entities handed to endOperationTransaction, which reads the org id
        // from them before the bills are reloaded.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("org");
    }

    /**
     * The incoming entities are used only for their org and bill ids; all later work runs on the
     * bills reloaded by getFinBills. The source bill map and the init map are each built once for
     * the whole batch before the per-bill loop.
     */
    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        logger.info("FinAfterProcess4EasOp endOperationTransaction begin.");
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Long> orgIds = new HashSet<>(8);
        List<Long> billIds = new ArrayList<>(64);
        String entityName = this.billEntityType.getName();
        // Only ap_finapbill selects the payable field model; any other entity name falls back to
        // the receivable model.
        FinBillModel billModel = "ap_finapbill".equals(entityName) ? new FinApBillModel() : new FinArBillModel();
        for (DynamicObject dataEntity : dataEntities) {
            // A set is used so that several bills of one org lead to a single org in the init
            // query.
            orgIds.add(dataEntity.getLong(billModel.HEAD_ORG + ".id"));
            billIds.add(dataEntity.getLong("id"));
        }
        // 重新加载数据
        dataEntities = getFinBills(entityName, billIds);
        // Keyed by org id; an org with no init record is absent, so its bills keep their own
        // exchange-rate table and base currency.
        Map<Long, DynamicObject> initObjMap = getInitObjMap(orgIds);
        // Built before the loop, so each source bill type costs one query rather than one per
        // bill.
        Map<String, DynamicObject> sourceBillMap = getSourceBillMap(dataEntities, billModel);
        for (DynamicObject dataEntity : dataEntities) {
            String sourceBillType = dataEntity.getString(billModel.HEAD_SOURCEBILLTYPE);
            // 补充汇率信息
            long orgId = dataEntity.getLong("org.id");
            // Read from the reloaded bill, which includes org in its selector list.
            DynamicObject initObj = initObjMap.get(orgId);
            // Only empty fields are filled, so values already on the bill are never replaced by
            // the init defaults.
            if (initObj != null) {
                // 汇率表
                if (dataEntity.getDynamicObject(billModel.HEAD_EXRATETABLE) == null) {
                    dataEntity.set(billModel.HEAD_EXRATETABLE, initObj.getDynamicObject("exratetable"));
                }
                // 本位币
                if (dataEntity.getDynamicObject(billModel.HEAD_BASECURRENCY) == null) {
                    dataEntity.set(billModel.HEAD_BASECURRENCY, initObj.getDynamicObject("standardcurrency"));
                }
            }

            // 补充源单编号
            if (!ObjectUtils.isEmpty(sourceBillType)) {
                // The lookup uses the head source bill id, while getSourceBillMap collects ids
                // from the entry rows; a head id that matches no fetched row leaves sourcebillno
                // as it was.
                DynamicObject sourceBill = sourceBillMap.get(dataEntity.getString(billModel.HEAD_SOURCEBILLID));
                if (sourceBill != null) {
                    dataEntity.set(billModel.HEAD_SOURCEBILLNO, sourceBill.getString("billno"));
                }
            }

            // 公共处理
            processCommonLogic(dataEntity, billModel);

            // 应付/应收单各自处理
            if ("ap_finapbill".equals(entityName)) {
                processFinApBill(dataEntity);
            }
            // Both checks test plain equality, so an entity that is neither type gets only
            // processCommonLogic.
            if ("ar_finarbill".equals(entityName)) {
                processFinArBill(dataEntity);
            }
        }
        // 更新即时星表数据
        SaveServiceHelper.save(dataEntities);
        // 形成应收/应付日记账
        JournalService journalService = new JournalService();
        // Receives the same array that was just saved, so the journals are built from the
        // completed values.
        journalService.pushAndSaveJournals(dataEntities);

        // EAS 结算记录
        EasSettleRecordHelper.insertEasRecordData(dataEntities);
        logger.info("FinAfterProcess4EasOp endOperationTransaction end.");
    }

    /**
     * Rewrites the entry verification fields, then sums the entries into the head and rebuilds the
     * plan from head values. Settle and verify status come last because they depend on those head
     * totals. For transfer bills the verification fields are zeroed instead of recomputed.
     */
    private void processCommonLogic(DynamicObject dataEntity, FinBillModel billModel) {
        String entityName = this.billEntityType.getName();
        // 金额精度
        int amtPrecision = dataEntity.getInt(billModel.HEAD_CURRENCY + ".amtprecision");
        // 汇率
        BigDecimal exchangeRate = dataEntity.getBigDecimal(billModel.HEAD_EXCHANGERATE);
        // When true, every entry verification amount and quantity is forced to zero, and the bill
        // is marked unverified with a zero head unverified amount.
        boolean isTansPay = dataEntity.getBoolean(billModel.HEAD_ISTRANSFER);
        // Each pair names an entry field first and the head field it is summed into second.
        List<Tuple<String, String>> sumAmtFieldList = getSumAmtFieldList(entityName);
        // 锁定金额
        BigDecimal lockAmtSum = BigDecimal.ZERO;
        // 未锁定金额
        BigDecimal unLockAmtSum = BigDecimal.ZERO;
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(billModel.ENTRY);
        for (DynamicObject detail : entry) {
            DynamicObject material = detail.getDynamicObject(billModel.E_MATERIAL);
            DynamicObject unit = detail.getDynamicObject(billModel.E_MEASUREUNIT);
            DynamicObject baseunit = detail.getDynamicObject(billModel.E_BASEUNIT);
            // 核销基本数量
            BigDecimal verifyBaseQty = detail.getBigDecimal(billModel.ENTRY_VERIFYBASEQTY);
            // Base-unit quantities are used as-is on the fallback path when material or units are
            // missing.
            BigDecimal unVerifyBaseQty = detail.getBigDecimal(billModel.ENTRY_UNVERIFYBASEQTY);
            // 累加锁定金额
            lockAmtSum = lockAmtSum.add(detail.getBigDecimal(billModel.E_LOCKEDAMT));
            // 累加解锁金额
            unLockAmtSum = unLockAmtSum.add(detail.getBigDecimal(billModel.E_UNLOCKAMT));
            // The lock sums above are collected for transfer bills too, so the plan row still
            // carries them.
            if (isTansPay) {
                // 设置核销金额、核销数量为零
                detail.set(billModel.E_VERIFIEDQTY, BigDecimal.ZERO);
                detail.set(billModel.E_UNVERIFYQTY, BigDecimal.ZERO);
                detail.set(billModel.ENTRY_UNVERIFYBASEQTY, BigDecimal.ZERO);
                detail.set(billModel.ENTRY_VERIFYBASEQTY, BigDecimal.ZERO);
                detail.set(billModel.E_UNVERIFYAMT, BigDecimal.ZERO);
                detail.set(billModel.E_VERIFIEDAMT, BigDecimal.ZERO);
            } else {
                // 未核销金额按汇率折算
                BigDecimal unverifyAmount = detail.getBigDecimal(billModel.E_UNVERIFYAMT)
                        .divide(exchangeRate, amtPrecision, RoundingMode.HALF_UP);
                // Example: unverified 100.00 at rate 6.5 with precision 2 gives 15.38 (HALF_UP).
                // If the amount is 100.00, the verified amount becomes 84.62. A zero rate makes
                // divide throw ArithmeticException.
                detail.set(billModel.E_UNVERIFYAMT, unverifyAmount);
                detail.set(billModel.E_VERIFIEDAMT,
                        detail.getBigDecimal(billModel.E_AMOUNT).subtract(unverifyAmount));
                // Unit conversion is used only when material, unit and base unit are all present.
                if (material != null && unit != null && baseunit != null) {
                    // The rate between the entry unit and the base unit for this material is
                    // passed, with the unit, to getUnitQty to turn the verified base quantity into
                    // entry units.
                    BigDecimal unitRateConv = UnitConvertHelper.getUnitRateConv(material.getLong("id"),
                            unit.getLong("id"), baseunit.getLong("id"));
                    BigDecimal verifyQty = UnitConvertHelper.getUnitQty(verifyBaseQty, unitRateConv, unit);
                    // 设置核销数量
                    detail.set(billModel.E_VERIFIEDQTY, verifyQty);
                    // The unverified quantity is the remainder: a quantity of 10 with 4 verified
                    // gives 6.
                    detail.set(billModel.E_UNVERIFYQTY,
                        detail.getBigDecimal(billModel.E_QUANTITY).subtract(verifyQty));
                } else {
                    // 默认基本数量处理
                    detail.set(billModel.E_VERIFIEDQTY, verifyBaseQty);
                    // Without conversion data, the base quantities are copied into the unit
                    // quantity fields unchanged.
                    detail.set(billModel.E_UNVERIFYQTY, unVerifyBaseQty);
                }
            }
        }
        // Entry amounts are summed into the head fields once the rows' unverified amounts are
        // divided by the rate, because the verify status checks below compare the head unverified
        // amount and the head amount.
        MoveEasCommonHelper.entryAmtSumToHead(dataEntity, billModel.ENTRY, sumAmtFieldList);

        // 生成单据默认计划
        DynamicObjectCollection planEntry = dataEntity.getDynamicObjectCollection(billModel.P_ENTRY);
        // Clearing before addNew leaves exactly one plan row with seq 1, whatever plan rows the
        // bill had before.
        planEntry.clear();
        DynamicObject newPlan = planEntry.addNew();
        newPlan.set("seq", 1);
        newPlan.set(billModel.P_PLANDUEDATE, dataEntity.get(billModel.HEAD_DUEDATE));
        newPlan.set(billModel.P_PLANSETTLETYPE, dataEntity.get(billModel.HEAD_SETTLEMENTTYPE));
        // The single plan row carries the whole head price-tax total, matching the 100 percent
        // rate set below.
        newPlan.set(billModel.P_PLANPRICETAX, dataEntity.get(billModel.HEAD_PRICETAXTOTAL));
        newPlan.set(billModel.P_PLANPRICETAXLOC, dataEntity.get(billModel.HEAD_PRICETAXTOTALLOC));
        // 100 is the percentage of the total covered by this one plan row.
        newPlan.set(billModel.P_RECORPAY_RATE, Double.valueOf("100"));
        // The lock amounts are the entry sums collected in the loop above.
        newPlan.set(billModel.P_UNPLANLOCKAMT, unLockAmtSum);
        newPlan.set(billModel.P_PLANLOCKEDAMT, lockAmtSum);
        // These head amounts were just refreshed by entryAmtSumToHead from the entry values.
        newPlan.set(billModel.P_UNPLANSETTLEAMT, dataEntity.getBigDecimal(billModel.HEAD_UNSETTLEAMOUNT));
        newPlan.set(billModel.P_UNPLANSETTLELOCAMT, dataEntity.getBigDecimal(billModel.HEAD_UNSETTLELOCALAMT));
        newPlan.set(billModel.P_PLANSETTLEDAMT, dataEntity.getBigDecimal(billModel.HEAD_SETTLEAMOUNT));
        newPlan.set(billModel.P_PLANSETTLEDLOCAMT, dataEntity.getBigDecimal(billModel.HEAD_SETTLELOCALAMT));

        // 设置结算状态
        if (ObjectUtils.isEmpty(dataEntity.getString(billModel.HEAD_SETTLESTATUS))) {
            // Only an empty status is defaulted; an existing settle status is kept.
            dataEntity.set(billModel.HEAD_SETTLESTATUS, "unsettle");
        }

        // Payable bills store verify status as the codes 10, 20 and 30, while receivable bills use
        // the words unverify, partverify and verified.
        if (isTansPay) {
            // 核销状态
            dataEntity.set(billModel.HEAD_VERIFYSTATUS, "ap_finapbill".equals(entityName) ? "10" : "unverify");
            dataEntity.set(billModel.HEAD_UNVERIFYAMOUNT, BigDecimal.ZERO);
        } else {
            // 核销状态
            if (dataEntity.getBigDecimal(billModel.HEAD_UNVERIFYAMOUNT)
                    .compareTo(dataEntity.getBigDecimal(billModel.HEAD_AMOUNT)) == 0) {
                // The equality check runs first. With amount 100, unverified 100 means unverified,
                // 0 means verified and 40 means partial. A bill with amount 0 and unverified 0
                // lands in the first branch as unverified.
                dataEntity.set(billModel.HEAD_VERIFYSTATUS, "ap_finapbill".equals(entityName) ? "10" : "unverify");
            } else if (dataEntity.getBigDecimal(billModel.HEAD_UNVERIFYAMOUNT).compareTo(BigDecimal.ZERO) == 0) {
                dataEntity.set(billModel.HEAD_VERIFYSTATUS, "ap_finapbill".equals(entityName) ? "30" : "verified");
            } else {
                dataEntity.set(billModel.HEAD_VERIFYSTATUS, "ap_finapbill".equals(entityName) ? "20" : "partverify");
            }
        }
    }

    /**
     * Groups entry source bill ids by the head source bill type. It then queries each type once
     * for id and billno, returning rows keyed by id as a string.
     */
    private Map<String, DynamicObject> getSourceBillMap(DynamicObject[] dataEntities, FinBillModel billModel) {
        Map<String, DynamicObject> sourceBillMap = new HashMap<>(8);
        Map<String, Set<Long>> billEntity4IdsMap = new HashMap<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            String sourceBillType = dataEntity.getString("sourcebilltype");
            if (!ObjectUtils.isEmpty(sourceBillType)) {
                DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(billModel.ENTRY);
                // 同一源单类型的源单id合并到一个集合中
                Set<Long> sourceBillIds = billEntity4IdsMap.getOrDefault(sourceBillType, new HashSet<>(32));
                for (DynamicObject detail : entry) {
                    String sourceBillId = detail.getString(billModel.E_SOURCEBILLID);
                    if (ObjectUtils.isEmpty(sourceBillId)) {
                        continue;
                    }
                    // Long.parseLong throws NumberFormatException for any non-numeric source id.
                    sourceBillIds.add(Long.parseLong(sourceBillId));
                }
                if (!sourceBillIds.isEmpty()) {
                    billEntity4IdsMap.put(sourceBillType, sourceBillIds);
                }
            }
        }
        // Returns the empty map without querying when no bill has usable source ids.
        if (billEntity4IdsMap.isEmpty()) {
            return sourceBillMap;
        }
        for (Map.Entry<String, Set<Long>> mapEntry : billEntity4IdsMap.entrySet()) {
            String entityName = mapEntry.getKey();
            Set<Long> sourceBillIds = mapEntry.getValue();
            // Uses the source bill type string directly as the entity to query, with all ids of
            // that type in one filter.
            DynamicObjectCollection sourceBills = QueryServiceHelper.query(entityName, "id,billno",
                    new QFilter[] {new QFilter("id", "in", sourceBillIds)});
            for (DynamicObject sourceBill : sourceBills) {
                // Keyed by the id as a string so the getString lookup in endOperationTransaction
                // can match it.
                sourceBillMap.put(sourceBill.getString("id"), sourceBill);
            }
        }
        return sourceBillMap;
    }

    /**
     * Applies payable-only defaults: freeze state, supplier fields on the entries, the adjustment
     * flag for one bill type, invoice entry cleanup, and the first plan row's freeze state.
     */
    private void processFinApBill(DynamicObject dataEntity) {
        String sourceBillType = dataEntity.getString("sourcebilltype");
        String billTypeId = dataEntity.getString("billtypeid.number");
        String asstactType = dataEntity.getString("asstacttype");
        DynamicObject asstact = dataEntity.getDynamicObject("asstact");
        // 默认未冻结
        if (ObjectUtils.isEmpty(dataEntity.getString("freezestate"))) {
            // Only an empty freeze state is defaulted; a set value stays.
            dataEntity.set("freezestate", "unfreeze");
        }
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("detailentry");
        // Counterpart suppliers are copied onto every entry only when the counterpart type is a
        // supplier; other types leave the entry suppliers untouched.
        for (DynamicObject detail : entry) {
            // 往来类型为供应商时，分录供应商取往来户
            if ("bd_supplier".equals(asstactType)) {
                // 开票供应商
                detail.set("e_invoicesupplierid", asstact);
                // 收货供应商
                detail.set("e_deliversupplierid", asstact);
            }
        }
        // 指定单据类型设置为调整单
        if ("ap_finapbill".equals(sourceBillType) && "ApFin_borr_BT_S".equals(billTypeId)) {
            // A payable created from another payable with this bill type number becomes an invoice
            // adjustment.
            dataEntity.set("isadjust", Boolean.TRUE);
            dataEntity.set("adjusttype", "adjustinv");
        }
        // 发票分录处理
        DynamicObjectCollection invEntry = dataEntity.getDynamicObjectCollection("inventry");
        if (!invEntry.isEmpty()) {
            // Only the first invoice row is examined. If it has neither code nor number, the whole
            // entry is cleared, including any later rows.
            DynamicObject invRow = invEntry.get(0);
            if (ObjectUtils.isEmpty(invRow.getString("i_invoicecode")) && ObjectUtils.isEmpty(
                invRow.getString("i_invoiceno"))) {
                // 清空发票分录
                invEntry.clear();
            }
        }
        // 计划行默认未冻结
        DynamicObjectCollection planEntity = dataEntity.getDynamicObjectCollection("planentity");
        // get(0) needs planentity to hold at least one row; only that first row is set to
        // unfreeze.
        planEntity.get(0).set("e_freezestate", "unfreeze");
    }

    /**
     * Receivable counterpart of the adjustment rule; it reads the bill type number through
     * billtype rather than billtypeid.
     */
    private void processFinArBill(DynamicObject dataEntity) {
        String sourceBillType = dataEntity.getString("sourcebilltype");
        String billTypeId = dataEntity.getString("billtype.number");
        // 指定单据类型设置调整类型
        if ("ar_finarbill".equals(sourceBillType) && "arfin_borrowar_BT_S".equals(billTypeId)) {
            // Unlike the payable rule, isadjust is not set here; only the adjust type is.
            dataEntity.set("adjusttype", "adjustinv");
        }
    }

    /**
     * Supplies the entry-to-head pairs used by entryAmtSumToHead in processCommonLogic. The two
     * lists differ in names, such as amountbase versus localamt, and in which amounts are summed.
     */
    private List<Tuple<String, String>> getSumAmtFieldList(String entityName) {
        List<Tuple<String, String>> sumAmtFieldList = new ArrayList<>(16);
        // Any entity other than ap_finapbill receives the receivable pairs.
        if ("ap_finapbill".equals(entityName)) {
            sumAmtFieldList.add(Tuple.create("e_amount", "amount"));
            sumAmtFieldList.add(Tuple.create("e_amountbase", "amountbase"));
            // 税额
            sumAmtFieldList.add(Tuple.create("e_tax", "tax"));
            sumAmtFieldList.add(Tuple.create("e_taxlocalamt", "taxlocamt"));
            // 分录含税金额
            sumAmtFieldList.add(Tuple.create("e_pricetaxtotal", "pricetaxtotal"));
            sumAmtFieldList.add(Tuple.create("e_pricetaxtotalbase", "pricetaxtotalbase"));

            // 剩余应付金额
            sumAmtFieldList.add(Tuple.create("unsettleamt", "unsettleamount"));
            // For payables the unsettled and settled amounts are summed from entry fields without
            // the e_ prefix.
            sumAmtFieldList.add(Tuple.create("unsettleamtbase", "unsettleamountbase"));
            // 已结算金额
            sumAmtFieldList.add(Tuple.create("settledamt", "settleamount"));
            sumAmtFieldList.add(Tuple.create("settledamtbase", "settleamountbase"));

            // 未核销金额
            sumAmtFieldList.add(Tuple.create("e_unverifyamount", "unverifyamount"));

            // 未开票金额
            sumAmtFieldList.add(Tuple.create("e_uninvoicedamt", "uninvoicedamt"));

            // 调整金额
            sumAmtFieldList.add(Tuple.create("e_adjustamount", "adjustamount"));
            sumAmtFieldList.add(Tuple.create("e_adjustlocalamt", "adjustlocalamt"));
        } else {
            // 金额
            sumAmtFieldList.add(Tuple.create("e_amount", "amount"));
            // 本位币金额
            sumAmtFieldList.add(Tuple.create("e_localamt", "localamt"));
            // 税金
            sumAmtFieldList.add(Tuple.create("e_tax", "tax"));
            // 本位币税额
            sumAmtFieldList.add(Tuple.create("e_taxlocalamt", "taxlocamt"));
            // 合同应收金额
            sumAmtFieldList.add(Tuple.create("e_recamount", "recamount"));
            sumAmtFieldList.add(Tuple.create("e_reclocalamt", "reclocalamt"));
            // 未结算金额
            sumAmtFieldList.add(Tuple.create("e_unsettleamt", "unsettleamount"));
            // 未结算金额-本位币
            sumAmtFieldList.add(Tuple.create("e_unsettlelocalamt", "unsettlelocalamt"));
            // 已结算金额
            sumAmtFieldList.add(Tuple.create("e_settledamt", "settleamount"));
            // 本位币已结算金额
            sumAmtFieldList.add(Tuple.create("e_settledlocalamt", "settlelocalamt"));

            // 未核销金额
            sumAmtFieldList.add(Tuple.create("e_unverifyamt", "unverifyamount"));

            // 已开票金额
            sumAmtFieldList.add(Tuple.create("e_invoicedamt", "invoicedamt"));
            // 已开票金额，本位币
            sumAmtFieldList.add(Tuple.create("e_invoicedlocalamt", "invoicedlocalamt"));

            // 未开票金额
            sumAmtFieldList.add(Tuple.create("e_uninvoicedamt", "uninvoicedamt"));
            // 本位币未开票金额
            sumAmtFieldList.add(Tuple.create("e_uninvoicedlocalamt", "uninvoicedlocalamt"));

            // 开票核销金额
            sumAmtFieldList.add(Tuple.create("e_issueinvrecamt", "issueinvrecamt"));
            // 本位币开票核销金额
            sumAmtFieldList.add(Tuple.create("e_issueinvreclocalamt", "issueinvreclocalamt"));
        }
        return sumAmtFieldList;
    }

    /**
     * Reloads the bills by id with an explicit field list. Fields left out here are not loaded, so
     * any field that processCommonLogic or the bill-specific steps read or set has to appear in
     * the matching list.
     */
    private DynamicObject[] getFinBills(String entityName, List<Long> billIds) {
        String selectors;
        // The same payable-or-else split as getSumAmtFieldList, so the two must stay in step when
        // fields are added.
        if ("ap_finapbill".equals(entityName)) {
            // 应付单需要更新的字段
            selectors = "org,basecurrency,exratetable,"
                + "e_amount,amount,e_amountbase,amountbase,e_tax,tax,e_taxlocalamt,taxlocamt,"
                + "e_pricetaxtotal,pricetaxtotal,e_pricetaxtotalbase,pricetaxtotalbase,"
                + "unsettleamt,unsettleamount,unsettleamtbase,unsettleamountbase,settledamt,"
                + "settleamount,settledamtbase,settleamountbase,e_unverifyamount,"
                + "unverifyamount,e_uninvoicedamt,uninvoicedamt,e_adjustamount,"
                + "adjustamount,e_adjustlocalamt,adjustlocalamt,settlestatus,verifystatus,"
                + "iswrittenoff,hadwrittenoff,e_sourcebillid,sourcebillid,billsrctype,istanspay,"
                + "e_sourcebillentryid,currency,exchangerate,i_invoicecode,i_invoiceno,taxrateid,"
                + "taxrate,verifyamount,freezestate,plansettledamt,plansettledlocamt,"
                + "unplansettleamt,unplansettlelocamt,bizdate,billno,sourcebilltype,billtypeid,"
                + "asstacttype,asstact,e_invoicesupplierid,e_deliversupplierid,"
                + "plansettletype,settlementtype,e_freezestate,isadjust,"
                + "adjusttype,creator,sourcebillno,p_payrate,verifyquantity,"
                + "unverifyquantity,e_verifybaseqty,e_unverifybaseqty," + "lockedamt,unlockamt,"
                + "planentity.seq," + "duedate,planduedate,planpricetax,planpricetaxloc,"
                + "unplanlockamt,planlockedamt,e_baseunit,measureunit,material,"
                + "quantity";
        } else {
            // 应收单需要更新的字段
            selectors = "e_amount,amount,e_localamt,localamt,e_tax,tax,e_taxlocalamt,taxlocamt,"
                + "e_recamount,recamount,e_reclocalamt,reclocalamt,"
                + "e_unsettleamt,unsettleamount,e_unsettlelocalamt,unsettlelocalamt,e_settledamt,"
                + "settleamount,e_settledlocalamt,settlelocalamt," + "e_verifiedamt,"
                + "e_unverifyamt,unverifyamount,"
                + "exratetable,basecurrency,org,settlestatus,verifystatus,istransfer,"
                + "hadwrittenoff,iswrittenoff,sourcebillid,e_srcid,e_srcentryid,currency,"
                + "exchangerate,taxrateid,taxrate,plansettledamt,plansettledlocamt,unplansettleamt,"
                + "unplansettlelocamt,bizdate,billno,creator,sourcebillno,sourcebilltype,p_recrate,"
                + "e_verifiedqty,e_unverifyqty,e_verifybaseqty,e_unverifybaseqty,"
                + "e_unlockamt,e_lockedamt,"
                + "planduedate,planentity.seq,unplanlockamt,"
                + "planlockedamt,duedate,settlementtype,plansettletype,"
                + "planpricetax,planpricetaxloc,billtype,adjusttype,e_invoicedamt,"
                + "invoicedamt,e_invoicedlocalamt,invoicedlocalamt,e_uninvoicedamt,uninvoicedamt,"
                + "e_uninvoicedlocalamt,uninvoicedlocalamt,e_issueinvrecamt,issueinvrecamt,"
                + "e_issueinvreclocalamt,issueinvreclocalamt,e_material,"
                + "e_measureunit,e_baseunit,e_quantity,billsrctype";
        }
        // Loads all bills of the batch in one call filtered by the collected ids.
        return BusinessDataServiceHelper.load(entityName, selectors,
            new QFilter[] {new QFilter("id", "in", billIds)});
    }

    /**
     * Loads the init records for the batch's orgs in one query and maps each to its org id.
     */
    private Map<Long, DynamicObject> getInitObjMap(Set<Long> orgIds) {
        String entityName = this.billEntityType.getName();
        // Chooses ap_init whenever the entity name contains ap_, and ar_init otherwise.
        DynamicObject[] initObjs = BusinessDataServiceHelper.load(entityName.contains("ap_")
                ? "ap_init" : "ar_init", "exratetable,standardcurrency,org",
            new QFilter[] {new QFilter("org", "in", orgIds)});
        Map<Long, DynamicObject> initObjMap = new HashMap<>(8);
        for (DynamicObject initObj : initObjs) {
            // If an org has more than one init record, the last one loaded replaces the earlier
            // ones in the map.
            initObjMap.put(initObj.getLong("org.id"), initObj);
        }
        return initObjMap;
    }
}
