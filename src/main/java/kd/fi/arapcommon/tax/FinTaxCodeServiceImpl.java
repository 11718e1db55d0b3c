/*
 * Recomputes tax codes, tax sub-entries and every amount field on receivable and payable finance
 * bills. setTax walks each bill that gets tax lines back from TaxHelper. For those bills it writes
 * the default tax code and rate plus a rebuilt tax sub-entry on each detail row, then recalculates
 * row and header amounts. It then fills sub-entry tax amounts and offset adjustments and
 * recalculates amounts again so the adjustments reach the totals. Each amount pass ends by
 * rebuilding the plan entry against the new header totals. Field names differ between receivable
 * and payable bills: the inherited isAr flag and the swapped key fields choose the names, and the
 * inherited entityName picks the detail entry.
 */
package kd.fi.arapcommon.tax;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.ext.taxc.vo.TaxAmountLineVo;
import kd.bos.ext.taxc.vo.TaxAmountMaterialLineVo;
import kd.bos.ext.taxc.vo.TaxLineVo;
import kd.bos.ext.taxc.vo.TaxMaterialLineVo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.business.price.FXPriceLocalCalculator;
import kd.fi.arapcommon.business.price.FxCalculator;
import kd.fi.arapcommon.business.price.IPriceCalculate;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.PriceTaxTotalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.helper.TaxHelper;
import kd.fi.arapcommon.service.plan.FinPlanRowService;
import kd.fi.arapcommon.service.plan.PlanRow;
import kd.fi.arapcommon.tax.base.TaxCodeService;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StringUtils;

public class FinTaxCodeServiceImpl extends TaxCodeService {

    private static final Log LOG = LogFactory.getLog(FinTaxCodeServiceImpl.class);
    /**
     * Detail-row field keys start with the receivable names, and dealFieldKey replaces them with
     * the payable names when isAr is false. No code here sets them back, so once swapped they stay
     * swapped for every later call on the same instance.
     */
    private String quantityKey = "e_quantity";
    private String discountModeKey = "e_discountmode";
    private String discountRateKey = "e_discountrate";
    private String discountAmtKey = "e_discountamount";
    private String unitPriceKey = "e_unitprice";
    private String taxUnitPriceKey = "e_taxunitprice";
    /**
     * Row price-and-tax total key: e_recamount on receivable rows, e_pricetaxtotal on payable
     * rows. It is both the input of the amount-based calculator and the field the recomputed total
     * is written to.
     */
    private String recAmountKey = "e_recamount";

    /**
     * 应收应付单设置更新税码或重新计算金额
     *
     * @param billList 单据数组
     */
    public void setTax(DynamicObject[] billList) {
        // Only the first bill goes to initGlobalVariable, and dealFieldKey then reads isAr, so
        // this order must hold and one call carries bills of a single type; an empty array fails
        // here on billList[0].
        initGlobalVariable(billList[0]);
        dealFieldKey();
        for (DynamicObject bill : billList) {
            // Bills for which no tax codes come back are left untouched, amounts included.
            List<TaxMaterialLineVo> taxCodeList = TaxHelper.listTaxCode(bill);
            if (!EmptyUtils.isEmpty(taxCodeList)) {
                updateDetailEntryTaxCode(bill, taxCodeList);// 更新税码及税率
                // updateBillAmt runs twice. The first pass recomputes row amounts under the new
                // rates before tax lines are queried from the bill, and the second folds the
                // e_adjustamount values written by updateTaxDetailEntry into row totals and header
                // sums.
                updateBillAmt(bill);// 更新金额
                updateTaxDetailEntry(bill);// 更新税额分录
                updateBillAmt(bill);// 更新金额
            }
        }
    }

    /**
     * 更新税额分录
     *
     * @param entity 单据
     */
    private void updateTaxDetailEntry(DynamicObject entity) {
        // Entry name here comes from this bill's own entity type, whereas the other methods use
        // the inherited entityName.
        String entryName = TaxHelper.getBillDetailEntryName(entity.getDataEntityType().getName());
        DynamicObjectCollection detailEntryCollection = entity.getDynamicObjectCollection(entryName);
        detailEntryCollection.forEach(rowEntry -> LOG.info("row e_amount:" +rowEntry.getBigDecimal("e_amount")));
        String entityName = entity.getDataEntityType().getName();
        List<TaxAmountMaterialLineVo> taxLineList = TaxHelper.listAllTaxLine(entity);
        // Tax lines come back per detail row. When the list is empty, each row only has its
        // adjustment recomputed from the s_tax values already on its sub-rows.
        LOG.info("TaxCodeConvertPlugin 税额查询信息:" + taxLineList);
        // 没有税额信息
        if (EmptyUtils.isEmpty(taxLineList)) {
            // 更新调整金额
            detailEntryCollection.forEach(detailEntryRow -> this.setDetailEntryRowAdjustAmt(entity, detailEntryRow));
            return;
        }
        // 存在税额信息
        for (int i = 0; i < taxLineList.size(); i++) {
            // Tax lines are paired with detail rows by position, so the list must not be longer
            // than the row collection; rows past the list's length keep their s_tax and adjustment
            // values.
            DynamicObject detailEntryRow = detailEntryCollection.get(i);
            this.setTaxDetailEntryTaxAmt(detailEntryRow, taxLineList.get(i).getTaxAmountLineVo());
            this.setDetailEntryRowAdjustAmt(entity, detailEntryRow);
        }
    }

    /**
     * 设置税额分录税额
     *
     * @param detailEntryRow    明细分录行对象
     * @param taxAmountLineVo   税额明细行信息
     */
    private void setTaxDetailEntryTaxAmt(DynamicObject detailEntryRow, List<TaxAmountLineVo> taxAmountLineVo) {
        DynamicObjectCollection taxDetailEntryCollection = detailEntryRow.getDynamicObjectCollection("subentryentity");
        for (int i = 0; i < taxAmountLineVo.size(); i++) {
            // Sub-rows are matched to amount lines by position, so amount line i writes to sub-row
            // i; a null line leaves that sub-row's s_tax as it was.
            DynamicObject taxDetailEntryRow = taxDetailEntryCollection.get(i);
            if (EmptyUtils.isEmpty(taxAmountLineVo.get(i))) {
                continue;
            }
            taxDetailEntryRow.set("s_tax", taxAmountLineVo.get(i).getTaxAmount());
        }
    }

    /**
     * 设置明细分录行调整金额
     *
     * @param entity            单据
     * @param detailEntryRow    明细分录行对象
     */
    private void setDetailEntryRowAdjustAmt(DynamicObject entity, DynamicObject detailEntryRow) {
        // 取出所有抵销行
        List<DynamicObject> taxDetailEntryCollection = detailEntryRow.getDynamicObjectCollection("subentryentity")
                .stream().filter(entryRow -> entryRow.getBoolean("s_isoffset")).collect(Collectors.toList());
        // 计算抵销金额
        BigDecimal offSetAmt = taxDetailEntryCollection.stream().map(entryRow -> entryRow.getBigDecimal("s_tax")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // An empty quotation counts as "0", the multiply-by-rate direction used below.
        String quotation = entity.getString("quotation");
        if (StringUtils.isEmpty(quotation)) {
            quotation = "0";
        }
        int basePrecision = entity.getInt("basecurrency.amtprecision");
        BigDecimal exchangeRate = entity.getBigDecimal("exchangerate");
        // Adjustment is the negated sum of s_tax over sub-rows flagged s_isoffset; e.g. offset
        // taxes 10 and 5 give -15, and with no offset sub-rows it is zero.
        BigDecimal adjustamount = offSetAmt.negate();// 调整金额
        detailEntryRow.set("e_adjustamount", adjustamount);
        BigDecimal adjustlocalamt;// 调整本位币金额
        // Quotation "0" multiplies by the rate and any other value divides; e.g. -15 at rate 7.1
        // and base precision 2 gives -106.50 when multiplying, or -2.11 (from -2.1127) when
        // dividing.
        if ("0".equals(quotation)) {
            adjustlocalamt = adjustamount.multiply(exchangeRate).setScale(basePrecision, RoundingMode.HALF_UP);
        } else {
            adjustlocalamt = adjustamount.divide(exchangeRate, basePrecision, RoundingMode.HALF_UP);
        }
        detailEntryRow.set("e_adjustlocalamt", adjustlocalamt);
    }

    /**
     * 设置应收应付单明细分录税码
     *
     * @param entity        应收应付单
     * @param taxCodeList   税码信息
     */
    private void updateDetailEntryTaxCode(DynamicObject entity, List<TaxMaterialLineVo> taxCodeList) {
        String entryName = TaxHelper.getBillDetailEntryName(entityName);
        DynamicObjectCollection detailEntryCollection = entity.getDynamicObjectCollection(entryName);
        // The three id-to-object maps are built once from the whole list and shared by every row
        // and sub-row written below.
        Map<Long, DynamicObject> taxCodeIdMap = TaxHelper.getTaxCodeIdMap(taxCodeList);
        Map<Long, DynamicObject> taxCategoryIdMap = TaxHelper.getTaxCategoryIdMap(taxCodeList);
        Map<Long, DynamicObject> taxRateIdMap = TaxHelper.getTaxRateIdMap(taxCodeList);
        for (int i = 0; i < detailEntryCollection.size(); i++) {
            DynamicObject entry = detailEntryCollection.get(i);
            // Row i takes the tax lines of taxCodeList element i, so the list must hold at least
            // as many elements as there are detail rows.
            setDetailEntryTax(i, entry, taxCodeList.get(i).getTaxLineVos(), taxCodeIdMap, taxCategoryIdMap, taxRateIdMap);
        }
    }

    private void dealFieldKey() {
        // Only the payable case changes anything. Other keys that differ by bill type are chosen
        // inline with the same isAr test in updateBillAmt.
        if(!isAr){
            quantityKey = "quantity";;
            discountModeKey = "discountmode";
            discountRateKey = "discountrate";
            discountAmtKey = "discountamount";
            unitPriceKey = "price";
            taxUnitPriceKey = "pricetax";
            recAmountKey = "e_pricetaxtotal";
        }
    }

    /**
     * 更新应收应付单金额
     *
     * @param entity 应收应付单
     */
    private void updateBillAmt(DynamicObject entity) {
        BigDecimal priceTaxTotal = BigDecimal.ZERO;// 价税合计
        BigDecimal priceTaxTotalBase = BigDecimal.ZERO;// 价税合计本位币
        BigDecimal amount = BigDecimal.ZERO;// 不含税金额
        BigDecimal localAmt = BigDecimal.ZERO;// 不含税金额本位币
        BigDecimal tax = BigDecimal.ZERO;// 税额
        BigDecimal taxLocalAmt = BigDecimal.ZERO;// 税额本位币
        BigDecimal adjustAmt = BigDecimal.ZERO;// 调整金额
        BigDecimal adjustAmtLocal = BigDecimal.ZERO;// 调整金额本位币
        BigDecimal unInvoiceAmt = BigDecimal.ZERO;// 未开票金额

        String entryName = TaxHelper.getBillDetailEntryName(entityName);
        DynamicObjectCollection detailEntryCollection = entity.getDynamicObjectCollection(entryName);
        boolean isIncludeTax = entity.getBoolean("isincludetax");// 单据价格是否含税
        String quotation = entity.getString("quotation");// 汇率方式
        if (StringUtils.isEmpty(quotation)) {
            quotation = "0";
        }
        BigDecimal exchangeRate = entity.getBigDecimal("exchangerate");// 汇率
        int precision = entity.getInt("currency.amtprecision");// 币别精度
        int basePrecision = entity.getInt("basecurrency.amtprecision");
        // Flag from the bill's payproperty. Together with the source bill type below, it decides
        // whether amounts are derived from the row total instead of a unit price.
        boolean isBasedOnAmt = entity.getBoolean("payproperty.isbasedonamt");// 是否基础资料设置---应收付款金额与明细金额相关。
        for (int i = 0; i < detailEntryCollection.size(); i++) {
            DynamicObject entry = detailEntryCollection.get(i);
            BigDecimal taxRate = entry.getBigDecimal(!isAr ? "taxrate" : "e_taxrate");
            BigDecimal qty = entry.getBigDecimal(quantityKey);
            String discountMode = entry.getString(discountModeKey);
            BigDecimal discountRate = entry.getBigDecimal(discountRateKey);
            BigDecimal entryAdjustAmount = entry.getBigDecimal("e_adjustamount");// 调整金额
            BigDecimal entryAdjustLocalAmt = entry.getBigDecimal("e_adjustlocalamt");// 调整金额本位币
            BigDecimal entryPriceTaxTotal;
            BigDecimal entryPriceTaxTotalBase;
            String sourceBillType = entity.getString("sourcebilltype");
            IPriceCalculate calculator;
            // Amount-based path applies only when the flag is set and either a receivable finance
            // bill comes from a receivable business bill or a payable finance bill comes from a
            // payable business bill. It starts from the row's stored price-and-tax total and also
            // passes the row adjustment amount.
            if (isBasedOnAmt && (("ar_finarbill".equals(entityName) && "ar_busbill".equals(sourceBillType)) || ("ap_finapbill".equals(entityName) && "ap_busbill".equals(sourceBillType)))) {
                // 存在下推关系
                if ("PERUNIT".equals(discountMode)) {
                    // A per-unit discount becomes a percentage of the price the bill quotes in,
                    // rounded to 4 places, and both mode and rate are written back; e.g. discount
                    // 5 on a tax-inclusive unit price of 50 gives 5 × 100 / 50 = 10.0000. A zero
                    // price makes the division throw.
                    discountMode = "PERCENT";
                    entry.set(discountModeKey, discountMode);
                    if (isIncludeTax) {
                        discountRate = discountRate.multiply(new BigDecimal(100)).divide(entry.getBigDecimal(taxUnitPriceKey), 4, RoundingMode.HALF_UP);
                    } else {
                        discountRate = discountRate.multiply(new BigDecimal(100)).divide(entry.getBigDecimal(unitPriceKey), 4, RoundingMode.HALF_UP);
                    }
                    entry.set(discountRateKey, discountRate);
                }
                entryPriceTaxTotal = entry.getBigDecimal(recAmountKey);
                calculator = new PriceTaxTotalCalculator(qty, entryPriceTaxTotal, taxRate, discountMode, discountRate, precision, entryAdjustAmount);
            } else if (isIncludeTax) { // 单据价格含税
                // Other bills start from the tax-inclusive unit price when isincludetax is set,
                // else from the net unit price; the adjustment amount does not enter these two
                // calculators.
                BigDecimal taxUnitPrice = entry.getBigDecimal(taxUnitPriceKey);
                calculator = new TaxUnitPriceCalculator(qty, taxUnitPrice, taxRate, discountMode, discountRate, precision);
            } else {
                BigDecimal unitPrice = entry.getBigDecimal(unitPriceKey);
                calculator = new UnitPriceCalculator(qty, unitPrice, taxRate, discountMode, discountRate, precision);
            }

            // Whichever calculator was chosen is wrapped to also yield local-currency figures from
            // the rate, base precision and quotation; the row values below come from this one
            // calculate call.
            PriceLocalCalculator localCalculator = new PriceLocalCalculator(calculator, exchangeRate, basePrecision, quotation);
            localCalculator.calculate();
            BigDecimal entryTax = localCalculator.getTax();
            BigDecimal entryTaxLocalAmt = localCalculator.getTaxlocal();
            BigDecimal entryAmount = localCalculator.getAmount();
            BigDecimal entryLocalAmt = localCalculator.getAmountlocal();
            entryPriceTaxTotal = localCalculator.getPricetaxtotal();
            // A second calculation works from the computed tax, net amount, total and row
            // adjustment. Its result replaces entryPriceTaxTotal and supplies the local total,
            // while net amount and tax keep the first calculation's values.
            FxCalculator fxCalculator =
                new FxCalculator(entryTax, entryAmount, entryPriceTaxTotal, entryAdjustAmount, false, false,
                    false, false, false, true);
            FXPriceLocalCalculator fxPriceLocalCalculator =
                new FXPriceLocalCalculator(fxCalculator, exchangeRate, basePrecision,
                    quotation);
            fxPriceLocalCalculator.calculate();
            entryPriceTaxTotal = fxPriceLocalCalculator.getPricetaxtotal();
            entryPriceTaxTotalBase = fxPriceLocalCalculator.getPriceTaxTotalLocal();
            // 更新分录金额相关字段
            entry.set(unitPriceKey, localCalculator.getUnitprice());
            // Prices, actual prices, net, tax and discount amounts are written back to the row,
            // using payable or receivable field names chosen by isAr.
            entry.set(taxUnitPriceKey, localCalculator.getTaxunitprice());
            entry.set(!isAr ? "actprice" : "e_actunitprice", localCalculator.getActunitprice());
            entry.set(!isAr ? "actpricetax" : "e_acttaxunitprice", localCalculator.getActtaxunitprice());
            entry.set("e_amount", entryAmount);
            entry.set(!isAr ? "e_amountbase" : "e_localamt", localCalculator.getAmountlocal());
            entry.set(!isAr ? "e_tax" : "e_tax", localCalculator.getTax());
            entry.set(discountAmtKey, localCalculator.getDiscountamount());
            entry.set(!isAr ? "discountlocalamt" : "e_discountlocalamt", localCalculator.getDiscountamountlocal());
            // 重新给价税合计赋值
            entry.set(recAmountKey, entryPriceTaxTotal);
            entry.set(!isAr ? "e_pricetaxtotalbase" : "e_reclocalamt", entryPriceTaxTotalBase);
            // Open balances are reset to the full new figures: unverified quantity and net amount,
            // and the unlocked, unsettled and uninvoiced totals, replacing whatever values the row
            // held before.
            entry.set(!isAr ? "unverifyquantity" : "e_unverifyqty", qty);
            entry.set(!isAr ? "e_unverifyamount" : "e_unverifyamt", entryAmount);
            entry.set(!isAr ? "unlockamt" : "e_unlockamt", entryPriceTaxTotal);
            entry.set(!isAr ? "unsettleamt" : "e_unsettleamt", entryPriceTaxTotal);
            entry.set(!isAr ? "unsettleamtbase" : "e_unsettlelocalamt", entryPriceTaxTotalBase);
            entry.set("e_uninvoicedamt", entryPriceTaxTotal);
            // Unconfirmed amount and uninvoiced quantity are set only for ar_finarbill, checked
            // against the inherited entityName.
            if ("ar_finarbill".equals(entityName)) {
                entry.set("e_unconfirmamt", entryAmount);
                entry.set("e_uninvoicedqty", qty);
            }
            priceTaxTotal = priceTaxTotal.add(entryPriceTaxTotal);
            priceTaxTotalBase = priceTaxTotalBase.add(entryPriceTaxTotalBase);
            amount = amount.add(entryAmount);
            localAmt = localAmt.add(entryLocalAmt);
            tax = tax.add(entryTax);
            taxLocalAmt = taxLocalAmt.add(entryTaxLocalAmt);
            // Header adjustment sums use the row adjustment values read at the loop start, which
            // this method does not change.
            adjustAmt = adjustAmt.add(entryAdjustAmount);
            adjustAmtLocal = adjustAmtLocal.add(entryAdjustLocalAmt);
            unInvoiceAmt = unInvoiceAmt.add(entryPriceTaxTotal);
        }
        // 设置单据头金额
        entity.set(!isAr ? "pricetaxtotal" : "recamount", priceTaxTotal);
        // Header totals are plain sums of the row figures, and the unverified, unsettled and
        // uninvoiced header balances are reset to those sums.
        entity.set(!isAr ? "pricetaxtotalbase" : "reclocalamt", priceTaxTotalBase);
        entity.set("amount", amount);
        entity.set(!isAr ? "amountbase" : "localamt", localAmt);
        entity.set("tax", tax);// 设置单头的税额
        entity.set("unverifyamount", amount);
        entity.set("unsettleamount", priceTaxTotal);
        entity.set(!isAr ? "unsettleamountbase" : "unsettlelocalamt", priceTaxTotalBase);
        entity.set("adjustamount", adjustAmt);
        entity.set("adjustlocalamt", adjustAmtLocal);
        entity.set("uninvoicedamt", unInvoiceAmt);
        // 重新计算计划行
        FinPlanRowService planRowService = new FinPlanRowService();
        // Plan rows are recalculated only after the header totals are set, because
        // updateFinBillPlanEntity reconciles the rounded plan amounts against recamount or
        // pricetaxtotal and their local amounts.
        List<PlanRow> planList = planRowService.calculatePlanRows(entity);
        // 更新计划行
        updateFinBillPlanEntity(planList, entity, basePrecision, precision);
    }

    /**
     * 设置应收应付单分录税种税率
     *
     * @param rowIndex                  行索引
     * @param entryRowEntity            分录行实体
     * @param taxLineList               税码明细行信息对象
     * @param taxCodeIdMap              税码id和实体对象映射
     * @param taxCategoryIdMap          税种id和实体对象映射
     * @param taxRateIdMap              税率id和实体对象映射
     */
    private void setDetailEntryTax(int rowIndex, DynamicObject entryRowEntity, List<TaxLineVo> taxLineList, Map<Long, DynamicObject> taxCodeIdMap, Map<Long, DynamicObject> taxCategoryIdMap, Map<Long, DynamicObject> taxRateIdMap) {
        // 获取默认税项
        Optional<TaxLineVo> defaultTaxLine = taxLineList.stream().filter(line -> line.getDefaultTaxCode().compareTo(1) == 0).findAny();
        // Ids default to 0 and are replaced only by a line whose default flag equals 1; if several
        // lines carry the flag, findAny may return any of them.
        Long taxcodeid = 0L;
        Long taxrateid = 0L;
        if (defaultTaxLine.isPresent()) {
            taxcodeid = defaultTaxLine.get().getTaxCode();
            taxrateid = defaultTaxLine.get().getTaxRate();
            LOG.info("FinBatchCalculateTaxOp:当前行税码信息" + defaultTaxLine.get());
        }
        // A zero code id is only logged; e_taxcode is still set below from the map lookup for 0.
        if (taxcodeid == 0L) {
            LOG.info("FinBatchCalculateTaxOp:税码接口返回为0");
        }
        entryRowEntity.set("e_taxcode", taxCodeIdMap.get(taxcodeid));
        // The rate reference and numeric rate change only for a nonzero rate id. The number is
        // read from the bd_taxrate record loaded by id, and if that load returns nothing the row
        // keeps its old rate.
        if (taxrateid != 0L) {
            entryRowEntity.set("taxrateid", taxRateIdMap.get(taxrateid));
            DynamicObject taxRate = BusinessDataServiceHelper.loadSingle(taxrateid, "bd_taxrate");
            if (EmptyUtils.isNotEmpty(taxRate)) {
                BigDecimal taxrate = taxRate.getBigDecimal("taxrate");
                // 物料明细行的税码及税率字段
                entryRowEntity.set(!isAr ? "taxrate" : "e_taxrate", taxrate);
            }
        }
        // 设置税额分录信息
        DynamicObjectCollection taxDetailEntryCollection = entryRowEntity.getDynamicObjectCollection("subentryentity");
        // The tax sub-entry is cleared and rebuilt from the lines in list order, skipping null
        // lines, so old sub-rows and their s_tax values are discarded.
        taxDetailEntryCollection.clear();
        for (TaxLineVo taxLine : taxLineList) {
            if (EmptyUtils.isEmpty(taxLine)) {
                continue;
            }
            DynamicObject taxDetailEntryRow = taxDetailEntryCollection.addNew();
            taxDetailEntryRow.set("s_taxcode", taxCodeIdMap.get(taxLine.getTaxCode()));
            taxDetailEntryRow.set("s_taxcategory", taxCategoryIdMap.get(taxLine.getTaxType()));
            taxDetailEntryRow.set("s_taxrateid", taxRateIdMap.get(taxLine.getTaxRate()));
            taxDetailEntryRow.set("s_taxrate", taxLine.getTaxRatePercent());
            // The offset flag set here is what setDetailEntryRowAdjustAmt filters on when summing
            // adjustment taxes.
            taxDetailEntryRow.set("s_isoffset", Boolean.valueOf(taxLine.getOffsetLogo()));
            taxDetailEntryRow.set("s_priority", taxLine.getOrder());
        }
    }

    /**
     * Rebuilds the plan entry from the computed plan rows. Each amount is rounded to currency
     * precision, converted to local currency and summed, and the last row absorbs any gap to the
     * header totals; it also fills an empty header due date.
     */
    private void updateFinBillPlanEntity(List<PlanRow> planRows, DynamicObject finBill, int basePrecision,
                                         int amtPrecision) {
        Date planMaxDueDate = null;
        // 矫正处理未对齐的计划行
        DynamicObject settlementType = finBill.getDynamicObject("settlementtype");
        BigDecimal amt = BigDecimal.ZERO;
        BigDecimal amtLoc = BigDecimal.ZERO;
        String quotation = finBill.getString("quotation");
        if (StringUtils.isEmpty(quotation)) {
            quotation = "0";
        }
        BigDecimal rate = finBill.getBigDecimal("exchangerate");
        DynamicObjectCollection planEntries = finBill.getDynamicObjectCollection("planentity");
        // Existing plan rows are discarded; new rows are created from the planentity item type of
        // the inherited entityName.
        planEntries.clear();
        EntryProp prop = (EntryProp) EntityMetadataCache.getDataEntityType(entityName).findProperty("planentity");
        DynamicObjectType dt = prop.getDynamicCollectionItemPropertyType();

        for (int i = 0; i < planRows.size(); i++) {
            DynamicObject planEntry = new DynamicObject(dt);
            PlanRow planRow = planRows.get(i);
            Date planDueDate = planRow.getDueDate();
            BigDecimal planAmt = planRow.getPlanAmt().setScale(amtPrecision, RoundingMode.HALF_UP);
            BigDecimal planAmtLoc;
            // Local amount follows the bill's quotation rule: "0" multiplies and other values
            // divide, rounding half-up at base precision.
            if ("0".equals(quotation)) {
                planAmtLoc = planAmt.multiply(rate).setScale(basePrecision, RoundingMode.HALF_UP);
            } else {
                planAmtLoc = planAmt.divide(rate, basePrecision, RoundingMode.HALF_UP);
            }
            // Running sums use the already rounded amounts; 4 is the integer code for half-up
            // rounding, so this rescale changes nothing after the rounding above.
            amt = amt.add(planAmt.setScale(amtPrecision, 4));
            amtLoc = amtLoc.add(planAmtLoc.setScale(basePrecision, 4));

            // Only the last row is corrected, by the exact difference between the running sum and
            // the header total; e.g. three rows of 33.33 sum to 99.99 against a total of 100.00,
            // so the last becomes 33.34. Local amounts are corrected the same way against the
            // local header total.
            if (i == planRows.size() - 1) {
                // 所有计划行加和与单据金额不一致，校正金额
                BigDecimal priceTaxTotal = finBill.getBigDecimal(!isAr ? "pricetaxtotal" : "recamount");
                BigDecimal planPriceTaxLoc = finBill.getBigDecimal(!isAr ? "pricetaxtotalbase" : "reclocalamt");
                if (amt.compareTo(priceTaxTotal) > 0) {
                    BigDecimal price = amt.subtract(priceTaxTotal);
                    planAmt = planAmt.subtract(price);
                } else if (amt.compareTo(priceTaxTotal) < 0) {
                    BigDecimal price = priceTaxTotal.subtract(amt);
                    planAmt = planAmt.add(price);
                }
                if (amtLoc.compareTo(planPriceTaxLoc) > 0) {
                    BigDecimal priceLoc = amtLoc.subtract(planPriceTaxLoc);
                    planAmtLoc = planAmtLoc.subtract(priceLoc);
                } else if (amtLoc.compareTo(planPriceTaxLoc) < 0) {
                    BigDecimal priceLoc = planPriceTaxLoc.subtract(amtLoc);
                    planAmtLoc = planAmtLoc.add(priceLoc);
                }
            }
            planEntry.set("seq", i + 1);
            planEntry.set("planpricetax", planAmt);
            planEntry.set("unplanlockamt", planAmt);
            planEntry.set("unplansettleamt", planAmt);
            planEntry.set("planpricetaxloc", planAmtLoc);
            planEntry.set("unplansettlelocamt", planAmtLoc);
            planEntry.set("planduedate", planDueDate);
            planEntry.set("plansettletype", settlementType);
            planEntry.getDataEntityState().setPushChanged(true);
            // Tracks the latest due date across rows. Null dates are skipped, except that a null
            // first date leaves the maximum unset until a later row has one.
            if (planMaxDueDate == null) {
                planMaxDueDate = planDueDate;
            } else if (planDueDate != null) {
                planMaxDueDate = planDueDate.after(planMaxDueDate) ? planDueDate : planMaxDueDate;
            }
            planEntries.add(planEntry);
        }
        // 单头到期日为空时取计划行最大到期日
        if (planMaxDueDate != null && finBill.getDate("duedate") == null) {
            finBill.set("duedate", planMaxDueDate);
        }
    }
}
