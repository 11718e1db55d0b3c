/*
 * Recomputes the tax data of AR/AP bills from automatically chosen tax codes. For each bill,
 * setTax takes the tax code lines from TaxHelper and skips the bill if there are none. It then
 * writes the code, rate and tax-detail sub-rows onto each detail entry, recalculates entry and
 * bill amounts, and replaces the payment plan with one row. Last, it queries tax amounts and
 * writes them into the sub-rows. The order matters: amounts use the e_taxrate just set, and the
 * final tax query fills sub-rows rebuilt in the first step. Entry name and AR/AP choice come from
 * the inherited entityName and isAr fields, which are prepared once from the first bill.
 */
package kd.fi.arapcommon.tax;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.ext.taxc.vo.TaxAmountLineVo;
import kd.bos.ext.taxc.vo.TaxAmountMaterialLineVo;
import kd.bos.ext.taxc.vo.TaxLineVo;
import kd.bos.ext.taxc.vo.TaxMaterialLineVo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.business.price.IPriceCalculate;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.helper.TaxHelper;
import kd.fi.arapcommon.tax.base.TaxCodeService;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StringUtils;

/**
 * AR/AP无应用场景实现的默认税码计算服务类
 *
 */
public class BusTaxCodeServiceImpl extends TaxCodeService {
    private static final Log LOG = LogFactory.getLog(BusTaxCodeServiceImpl.class);

    /**
     * billList must be non-empty, because billList[0] is read before the loop; a zero-length array
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setTax(DynamicObject[] billList) {

        // 设置全局变量
        initGlobalVariable(billList[0]);

        for (DynamicObject bill : billList) {
            // 调用税码自动计算接口计算所有行税码
            List<TaxMaterialLineVo> taxCodeList = TaxHelper.listTaxCode(bill);
            // A bill with no tax code lines keeps its existing codes, amounts and payment plan
            // untouched.
            if (EmptyUtils.isEmpty(taxCodeList)) {
                continue;
            }
            // 设置分录行税码值
            updateDetailEntryTaxCode(bill, taxCodeList);
            // 重新计算金额
            updateBillAmtByTaxRate(bill);
            // 调用计税接口, 设置分录行二级单据明细页签的金额
            updateTaxDetailEntryAmt(bill);
        }
    }

    /**
     * Takes the detail entry name from the bill's own type, unlike the other steps, which use the
     * inherited entityName. It then matches each returned tax line to a detail row by position.
     */
    private void updateTaxDetailEntryAmt(DynamicObject entity) {
        String entryName = TaxHelper.getBillDetailEntryName(entity.getDataEntityType().getName());
        DynamicObjectCollection detailEntryCollection = entity.getDynamicObjectCollection(entryName);
        // Logs each row's recalculated e_amount before the tax query, so the input amounts can be
        // compared with the returned taxes in the log.
        detailEntryCollection.forEach(rowEntry -> {
            LOG.info("row e_amount:" + rowEntry.getBigDecimal("e_amount"));
        });
        // 调用计税接口
        List<TaxAmountMaterialLineVo> taxLineList = TaxHelper.listAllTaxLine(entity);
        LOG.info("TaxCodeConvertPlugin 税额查询信息:" + taxLineList);
        if (EmptyUtils.isEmpty(taxLineList)) {
            return;
        }
        // 设置返回的行明细二级页签值
        for (int i = 0; i < taxLineList.size(); i++) {
            // Pairing is by index: result i belongs to detail row i, so the tax service must
            // return lines in row order and no more lines than there are rows.
            DynamicObject detailEntryRow = detailEntryCollection.get(i);
            setTaxDetailEntryTaxAmt(detailEntryRow, taxLineList.get(i).getTaxAmountLineVo());
        }
    }

    // 设置行明细二级页签值
    private void setTaxDetailEntryTaxAmt(DynamicObject detailEntryRow, List<TaxAmountLineVo> taxAmountLineVo) {

        // These sub-rows were rebuilt by setDetailEntryTax; amount i is written to sub-row i.
        DynamicObjectCollection taxDetailEntryCollection = detailEntryRow.getDynamicObjectCollection("subentryentity");
        for (int i = 0; i < taxAmountLineVo.size(); i++) {

            // The row is fetched before the empty check, so the sub-row collection must have at
            // least as many rows as the amount list has entries, even where an entry is skipped.
            DynamicObject taxDetailEntryRow = taxDetailEntryCollection.get(i);
            // 如果设置了无效的值则忽略
            if (EmptyUtils.isEmpty(taxAmountLineVo.get(i))) {
                continue;
            }
            // 设置行明细二级页签的计算税额
            taxDetailEntryRow.set("s_tax", taxAmountLineVo.get(i).getTaxAmount());

        }

    }

    // 设置分录行税码值
    private void updateDetailEntryTaxCode(DynamicObject entity, List<TaxMaterialLineVo> taxCodeList) {
        // 获取需要设置的信息
        Map<Long, DynamicObject> taxCodeIdMap = TaxHelper.getTaxCodeIdMap(taxCodeList);
        // The three maps key tax code, tax category and tax rate objects by id; they are built
        // once from all lines of the bill and shared by every row.
        Map<Long, DynamicObject> taxCategoryIdMap = TaxHelper.getTaxCategoryIdMap(taxCodeList);
        Map<Long, DynamicObject> taxRateIdMap = TaxHelper.getTaxRateIdMap(taxCodeList);

        String entryName = TaxHelper.getBillDetailEntryName(entityName);
        DynamicObjectCollection detailEntryCollection = entity.getDynamicObjectCollection(entryName);

        // 设置分录行税码值
        for (int i = 0; i < detailEntryCollection.size(); i++) {
            DynamicObject entry = detailEntryCollection.get(i);
            // taxCodeList position i holds the tax lines for detail row i, so the list must be at
            // least as long as the row collection.
            setDetailEntryTax(i, entry, taxCodeList.get(i).getTaxLineVos(), taxCodeIdMap, taxCategoryIdMap, taxRateIdMap);
        }
    }

    /**
     * Rebuilds every entry's prices and amounts from its quantity, unit price, tax rate and
     * discount, then sums them into the bill header and the payment plan. For example, two rows
     * with price-tax totals 113 and 226 give a bill total of 339, which also becomes the
     * uninvoiced amount, the unwritten-off amount and the plan row's planpricetax.
     */
    private void updateBillAmtByTaxRate(DynamicObject entity) {

        // 计算单据级含税金额、不含税金额、本位币含税金额、本位币不含税金额
        BigDecimal priceTaxTotal = BigDecimal.ZERO;
        BigDecimal priceTaxTotalBase = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal localAmt = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal taxLocalAmt = BigDecimal.ZERO;

        String entryName = TaxHelper.getBillDetailEntryName(entityName);
        DynamicObjectCollection detailEntryCollection = entity.getDynamicObjectCollection(entryName);

        // 获取计算时需要的单据信息
        boolean isIncludeTax = entity.getBoolean("isincludetax");
        String quotation = entity.getString("quotation");
        // An empty quotation is replaced by "0" before being handed to PriceLocalCalculator.
        if (StringUtils.isEmpty(quotation)) {
            quotation = "0";
        }

        BigDecimal exchangeRate = entity.getBigDecimal("exchangerate");
        // Transaction-currency amounts round to the currency's precision and local amounts to the
        // base currency's precision.
        int precision = entity.getInt("currency.amtprecision");
        int basePrecision = entity.getInt("basecurrency.amtprecision");

        // 重新计算分录行金额，单据级字段金额
        for (int i = 0; i < detailEntryCollection.size(); i++) {
            DynamicObject entry = detailEntryCollection.get(i);

            BigDecimal taxRate = entry.getBigDecimal("e_taxrate");
            BigDecimal qty = entry.getBigDecimal("e_quantity");
            String discountMode = entry.getString("e_discountmode");
            BigDecimal discountRate = entry.getBigDecimal("e_discountrate");

            IPriceCalculate calculator;
            // isincludetax decides which unit price drives the calculation: the tax-inclusive
            // price when true, the tax-exclusive price otherwise. The other price is then derived.
            if (isIncludeTax) {
                // 含税金额计算
                // 通过计算器计算分录行所有金额
                BigDecimal taxUnitPrice = entry.getBigDecimal("e_taxunitprice");
                calculator = new TaxUnitPriceCalculator(qty, taxUnitPrice, taxRate, discountMode, discountRate, precision);
            } else {
                // 不含税金额计算
                BigDecimal unitPrice = entry.getBigDecimal("e_unitprice");
                calculator = new UnitPriceCalculator(qty, unitPrice, taxRate, discountMode, discountRate, precision);
            }

            // 计算本位币字段
            PriceLocalCalculator localCalculator = new PriceLocalCalculator(calculator, exchangeRate, basePrecision, quotation);
            // calculate() must run before any getter below is read, since the getters return the
            // computed results.
            localCalculator.calculate();
            BigDecimal entryTax = localCalculator.getTax();
            BigDecimal entryTaxLocalAmt = localCalculator.getTaxlocal();
            BigDecimal entryAmount = localCalculator.getAmount();
            BigDecimal entryLocalAmt = localCalculator.getAmountlocal();
            BigDecimal entryPriceTaxTotal = localCalculator.getPricetaxtotal();
            BigDecimal entryPriceTaxTotalBase = localCalculator.getPricetaxtotallocal();

            // 设置分录行金额
            entry.set("e_unitprice", localCalculator.getUnitprice());
            entry.set("e_taxunitprice", localCalculator.getTaxunitprice());
            entry.set("e_actunitprice", localCalculator.getActunitprice());
            entry.set("e_acttaxunitprice", localCalculator.getActtaxunitprice());
            // 设置行金额字段的值
            entry.set("e_amount", entryAmount);
            entry.set("e_localamt", localCalculator.getAmountlocal());
            entry.set("e_tax", localCalculator.getTax());
            entry.set("e_taxlocalamt", localCalculator.getTaxlocal());
            entry.set("e_discountamount", localCalculator.getDiscountamount());
            entry.set("e_discountlocalamt", localCalculator.getDiscountamountlocal());
            //价税合计值根据业务去判断应该设置到价税合计字段
            entry.set(isAr ? "e_recamount" : "e_pricetaxtotal", entryPriceTaxTotal);
            entry.set(isAr ? "e_reclocalamt" : "e_pricetaxtotalbase", entryPriceTaxTotalBase);
            //如果是应收则设置待确认金额字段值
            if(isAr){
                entry.set("e_unconfirmamt", entryAmount);
            }
            // 设置待开票数量，待开票金额，待开票本位币金额，待核销数量，待核销金额，待核销本位币金额
            entry.set("e_uninvoicedqty", qty);
            entry.set("e_uninvoicedamt", entryPriceTaxTotal);
            entry.set("e_uninvoicedlocamt", entryPriceTaxTotalBase);
            entry.set("e_unwoffqty", qty);
            entry.set("e_unwoffamt", entryPriceTaxTotal);
            entry.set("e_unwofflocamt", entryPriceTaxTotalBase);

            // 累加单据级含税金额、不含税金额、本位币含税金额、本位币不含税金额
            priceTaxTotal = priceTaxTotal.add(entryPriceTaxTotal);
            priceTaxTotalBase = priceTaxTotalBase.add(entryPriceTaxTotalBase);
            amount = amount.add(entryAmount);
            localAmt = localAmt.add(entryLocalAmt);
            tax = tax.add(entryTax);
            taxLocalAmt = taxLocalAmt.add(entryTaxLocalAmt);
        }

        // 设置单据级金额
        entity.set(isAr ? "recamount" : "pricetaxtotal", priceTaxTotal);
        entity.set(isAr ? "reclocalamt" : "pricetaxtotalbase", priceTaxTotalBase);
        entity.set("amount", amount);
        entity.set("localamt", localAmt);
        entity.set("tax", tax);
        entity.set("taxlocamt", taxLocalAmt);

        // 将待开票金额及待核销金额都设为开票或核销后的总金额
        entity.set("uninvoicedamt", priceTaxTotal);
        entity.set("uninvoicedlocamt", priceTaxTotalBase);
        entity.set("unwoffamt", priceTaxTotal);
        entity.set("unwofflocamt", priceTaxTotalBase);

        // 设置付款计划中的计划价税合计、计划付款日期
        updatePlanEntryAmt(entity, priceTaxTotal, priceTaxTotalBase);
    }


    // 设置分录行税码值，税额信息


    private void setDetailEntryTax(int rowIndex, DynamicObject entryRowEntity,
                                   List<TaxLineVo> taxLineList, Map<Long, DynamicObject> taxCodeIdMap,
                                   Map<Long, DynamicObject> taxCategoryIdMap, Map<Long, DynamicObject> taxRateIdMap) {

        // 获取默认的税码以及获取分录行的税码
        Optional<TaxLineVo> defaultTaxLine = taxLineList.stream()
                .filter(line -> line.getDefaultTaxCode().compareTo(1) == 0).findAny();
        // The line flagged with default tax code 1 supplies the row's code and rate. If none is
        // flagged, both ids stay 0 and e_taxcode gets the map's value for 0.
        long taxCodeId = 0;
        long taxRateId = 0;
        if (defaultTaxLine.isPresent()) {
            taxCodeId = defaultTaxLine.get().getTaxCode();
            taxRateId = defaultTaxLine.get().getTaxRate();
            LOG.info("FinBatchCalculateTaxOp:当前行税码信息" + defaultTaxLine.get());
        }

        entryRowEntity.set("e_taxcode", taxCodeIdMap.get(taxCodeId));
        // The rate fields change only for a positive rate id; otherwise e_taxrate keeps its
        // previous value. An id missing from the map sets taxrateid to null and e_taxrate to zero.
        if (taxRateId > 0) {
            // 设置税率
            DynamicObject taxRate = taxRateIdMap.get(taxRateId);
            entryRowEntity.set("taxrateid", taxRate);
            entryRowEntity.set("e_taxrate", EmptyUtils.isEmpty(taxRate) ? BigDecimal.ZERO :  taxRate.getBigDecimal("taxrate"));
        }

        // 设置行明细二级页面值
        DynamicObjectCollection taxDetailEntryCollection = entryRowEntity.getDynamicObjectCollection("subentryentity");
        // Clearing before adding keeps repeated runs from piling up duplicate sub-rows. Empty tax
        // lines are skipped, so there may be fewer sub-rows than tax lines.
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
            taxDetailEntryRow.set("s_isoffset", Boolean.valueOf(taxLine.getOffsetLogo()));
            taxDetailEntryRow.set("s_priority", taxLine.getOrder());
        }

    }

    // 更新付款计划，将付款金额作为计划价税合计
    private void updatePlanEntryAmt(DynamicObject entity, BigDecimal priceTaxTotal, BigDecimal priceTaxTotalLocal) {
        // Builds one new plan row from the planentity item type of entityName. Its due date is the
        // current time and the settlement type is copied only when the bill has one. All existing
        // plan rows are then replaced by this single row carrying the full totals.
        EntryProp prop = (EntryProp)EntityMetadataCache.getDataEntityType(entityName).findProperty("planentity");
        DynamicObjectType dt = prop.getDynamicCollectionItemPropertyType();
        DynamicObject planEntry = new DynamicObject(dt);
        planEntry.set("planduedate", new Date());
        planEntry.set("planpricetax", priceTaxTotal);

        DynamicObject settlementType = entity.getDynamicObject("settlementtype");
        if(!ObjectUtils.isEmpty(settlementType)){
            planEntry.set("plansettletype",settlementType);
        }
        planEntry.set("planpricetaxloc", priceTaxTotalLocal);
        planEntry.set("p_uninvoicedamt", priceTaxTotal);
        planEntry.set("p_uninvoicedlocamt", priceTaxTotalLocal);
        DynamicObjectCollection planEntryCollection = entity.getDynamicObjectCollection("planentity");
        planEntryCollection.clear();
        planEntryCollection.add(planEntry);
    }

}
