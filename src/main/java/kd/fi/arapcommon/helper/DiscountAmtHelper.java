/*
 * Computes discounts and amounts for the detail lines of a receivable or payable bill, then rolls
 * line amounts up into the bill header. A whole-bill discount is entered in the modal form
 * "ap_totaldiscount", whose close callback goes back to the bill plugin. The returned
 * "discountamount" is split across lines by DiscountRateService.apportAmtByRatio in proportion to
 * each line's price-tax total, and each line's discount rate is then derived per unit of quantity.
 * setRowDiscountRate keeps a single line's discount amount and rate consistent when quantity, tax
 * rate or discount amount is edited. calculateAllAmtByDetailEntry builds one header-value map,
 * runs a PriceLocalCalculator per non-gift line, writes the results back to the line and sums them
 * into header fields.
 */
package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.fi.arapcommon.business.price.AbstractPriceCalculator;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.PriceTaxTotalCalculator;
import kd.fi.arapcommon.business.price.PriceTotalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.model.FinBillModel;
import kd.fi.arapcommon.service.DiscountRateService;
import kd.fi.arapcommon.vo.ProRateDisPram;

/**
 * 明细行的含税数量、含税单价、折扣率、折扣金额等信息计算
 */
public class DiscountAmtHelper {

    /**
     * 按折扣金额的比例折扣分摊----分到分录核心类
     * @param dataModel BillModel
     * @param m IDataModel
     * @param discountMap Map<String, Object> 包含整单折扣金额discountamount的参数map
     */
    public void setEntryDiscountAmt(BillModel dataModel, IDataModel m, Map<String, Object> discountMap) {
        // 通过model来取单据实体
        DynamicObject finBill = m.getDataEntity();
        // The same collection is passed to the service and walked by position, so index i in
        // setValue matches the row that the service saw.
        DynamicObjectCollection entrys = m.getEntryEntity(dataModel.ENTRY);

        // The split rounds to the settlement currency's amount precision and weights each line by
        // its E_PRICETAXTOTAL against the header total. "discountamount" is parsed through its
        // string form, so a null value or non-numeric text throws NumberFormatException before any
        // line is touched.
        ProRateDisPram disParam = new ProRateDisPram();
        disParam.setAmtScale(finBill.getInt("currency.amtprecision"));
        disParam.setBillTotalAmt((BigDecimal) m.getValue(dataModel.HEAD_PRICETAXTOTAL));
        disParam.setEntryTotalAmtFiled(dataModel.E_PRICETAXTOTAL);
        disParam.setDiscountTotalAmt(new BigDecimal(String.valueOf(discountMap.get("discountamount"))));
        disParam.setEntrys(entrys);

        // 执行折扣分摊
        DiscountRateService disCountService = new DiscountRateService();
        // The result is keyed by each line's "seq" value, not by collection index.
        Map<Integer, BigDecimal> diacountMap = disCountService.apportAmtByRatio(disParam);

        // 单据是是否含税
        Boolean includeTax = (Boolean) m.getValue(dataModel.HEAD_ISINCLUDETAX);
        // 进入初始化状态
        m.beginInit();
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entry = entrys.get(i);
            // seq is looked up in the apportion result. Lines that get no share are left with
            // their existing discount amount and rate.
            Integer seq = entry.getInt("seq");
            // 获取相应的明细行的折扣金额
            BigDecimal entryDiscountAmt = diacountMap.get(seq);
            // Only lines that received a share are rewritten, and the write happens inside the
            // beginInit/endInit pair around this loop.
            if (entryDiscountAmt != null) {
                m.setValue(dataModel.E_DISCOUNTAMOUNT, entryDiscountAmt, i);
                // 分录行数量
                BigDecimal qty = entry.getBigDecimal(dataModel.E_QUANTITY);
                // 税率
                BigDecimal taxRate = (BigDecimal) m.getValue(dataModel.E_TAXRATE, i);
                // Tax rate is stored as a percentage, so 13 becomes 0.13. Division by 100 always
                // terminates, so the unscaled divide cannot throw here.
                taxRate = taxRate.divide(BigDecimal.valueOf(100));
                // In this mode the discount rate field holds a per-unit discount amount, not a
                // percentage. A zero quantity makes divide throw ArithmeticException.
                BigDecimal discountRate;
                // Example: a share of 30 on qty 4 gives 7.5 when the bill includes tax. Without
                // tax at 13%, 7.5 / 1.13 truncates to 6.6371681415. Both steps round DOWN at 10
                // places.
                if (includeTax) {
                    // 含税
                    discountRate = entryDiscountAmt.divide(qty, 10, RoundingMode.DOWN);
                } else {
                    // 不含税
                    discountRate = entryDiscountAmt.divide(qty, 10, RoundingMode.DOWN).divide(BigDecimal.ONE.add(taxRate), 10, RoundingMode.DOWN);
                }
                // Written per row index i while the model is in init state, like the discount
                // amount above.
                m.setValue(dataModel.E_DISCOUNTRATE, discountRate, i);
            }
        }
        // 结束初始化状态
        m.endInit();
    }

    /**
     * 打开整单折扣界面
     * @param view IFormView
     * @param  billPlugIn AbstractBillPlugIn
     * @param  dataModel BillModel
     */
    public void discountShowForm(IFormView view, AbstractBillPlugIn billPlugIn, BillModel dataModel) {
        // Builds the parameters for the modal whole-bill discount form. The base sent to the form
        // is the header price-tax total with the existing line discounts added back.
        FormShowParameter formShowParameter = new FormShowParameter();

        // 含税总额加回非赠品行的折扣金额，作为整单折扣的基数
        DynamicObject finBiLL = view.getModel().getDataEntity(true);
        // Example: header total 900 and two non-gift lines each discounted 50 give a base of 1000.
        // Gift lines (E_ISPRESENT) are excluded from the add-back.
        BigDecimal priceTaxTotal = finBiLL.getBigDecimal(dataModel.HEAD_PRICETAXTOTAL);
        DynamicObjectCollection entrys = finBiLL.getDynamicObjectCollection(dataModel.ENTRY);
        for (DynamicObject entry : entrys) {
            boolean isPresent = entry.getBoolean(dataModel.E_ISPRESENT);
            if (!isPresent) {
                priceTaxTotal = priceTaxTotal.add(entry.getBigDecimal(dataModel.E_DISCOUNTAMOUNT));
            }
        }

        // The same id is used as the close-callback action id below, so the plugin can tell this
        // form's close apart from others.
        formShowParameter.setFormId("ap_totaldiscount");
        Map<String, Object> customParams = new HashMap<>(8);
        // Modal display means the bill waits for the discount form to close. Its result arrives
        // through the callback, not from this method.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 币别
        DynamicObject currency = (DynamicObject) view.getModel().getValue("currency");
        // The currency check comes after the base is computed. If no settlement currency is set,
        // the user only sees a tip and no form opens.
        if (ObjectUtils.isEmpty(currency)) {
            view.showTipNotification(ResManager.loadKDString("请先录入结算币别。", "BusArBillEdit_14", "fi-ar-formplugin", new Object[0]));
            return;
        }
        // Only the currency's primary key is passed, not the object. The entity name tells the
        // form which bill type opened it.
        customParams.put("currency", currency.getPkValue());
        // 含税总额
        customParams.put("priceTaxTotal", priceTaxTotal);
        customParams.put("entityname", view.getModel().getDataEntity().getDynamicObjectType().getName());
        formShowParameter.setCustomParams(customParams);
        // On close, billPlugIn receives a callback with action id "ap_totaldiscount"; handling the
        // returned discount is left to that plugin.
        formShowParameter.setCloseCallBack(new CloseCallBack(billPlugIn, "ap_totaldiscount"));
        view.showForm(formShowParameter);
    }


    /**
     * 根据折扣类型和含税标识和含税单价、折扣金额设置折扣率
     * @param index      int 改变行
     * @param  m IDataModel
     * @param changeKey  String 改变字段key
     * @param dataModel  BillModel
     */
    public void setRowDiscountRate(int index, IDataModel m, String changeKey, BillModel dataModel) {
        // 获取币别
        DynamicObject currency = (DynamicObject) m.getValue("currency");
        // Without a settlement currency nothing is recalculated. Its amount precision is used only
        // to round a recomputed discount amount.
        if(currency != null) {
            // 结算币别金额精度
            int amtPrecision = currency.getInt("amtprecision");

            // 折扣类型
            String discountMode = (String) m.getValue(dataModel.E_DISCOUNTMODE, index);
            // 含税标识
            Boolean includeTax = (Boolean) m.getValue("isincludetax");
            // 税率
            BigDecimal taxRate = (BigDecimal) m.getValue(dataModel.E_TAXRATE, index);
            // Percent to fraction, so 13 becomes 0.13.
            taxRate = taxRate.divide(BigDecimal.valueOf(100));
            // Only the TOTAL discount mode is handled; any other mode leaves the row unchanged.
            if ("TOTAL".equals(discountMode)) {
                // 整行折扣
                BigDecimal qty = (BigDecimal) m.getValue(dataModel.E_QUANTITY, index);
                BigDecimal entryDisAmt = (BigDecimal) m.getValue(dataModel.E_DISCOUNTAMOUNT, index);
                BigDecimal rate = (BigDecimal)m.getValue(dataModel.E_DISCOUNTRATE, index);
                // A quantity or tax-rate change keeps the stored per-unit rate and recomputes the
                // amount. Example without tax: rate 7.5, qty 4, tax 13% gives 7.5 × 4 × 1.13 =
                // 33.90 at precision 2.
                if (dataModel.E_QUANTITY.equals(changeKey) || dataModel.E_TAXRATE.equals(changeKey)) {
                    // 数量、税率改变
                    // 进入初始化状态
                    m.beginInit();
                    // 计算折扣金额
                    if (includeTax) {
                        // 折扣率*数量=整行折扣额
                        m.setValue(dataModel.E_DISCOUNTAMOUNT, rate.multiply(qty).setScale(amtPrecision, RoundingMode.HALF_UP), index);
                    } else {
                        // 折扣率*数量*(1+税率)=整行折扣额
                        m.setValue(dataModel.E_DISCOUNTAMOUNT, rate.multiply(qty).multiply(BigDecimal.ONE.add(taxRate)).setScale(amtPrecision, RoundingMode.HALF_UP), index);
                    }
                    // 结束初始化状态
                    m.endInit();
                } else if (dataModel.E_DISCOUNTAMOUNT.equals(changeKey)) {
                    // 折扣金额改变
                    BigDecimal discountRate;
                    // The reverse direction: a changed discount amount gives a new per-unit rate.
                    // Unlike the whole-bill split, this path rounds HALF_UP at 10 places. It uses
                    // the amount read before the change check, which is the value just edited.
                    if (includeTax) {
                        // 含税
                        discountRate = entryDisAmt.divide(qty, 10, RoundingMode.HALF_UP);
                    } else {
                        // 不含税
                        discountRate = entryDisAmt.divide(qty, 10, RoundingMode.HALF_UP).divide(BigDecimal.ONE.add(taxRate), 10, RoundingMode.HALF_UP);
                    }
                    // This write is made outside beginInit/endInit, unlike the amount write in the
                    // other branch.
                    m.setValue(dataModel.E_DISCOUNTRATE, discountRate, index);
                }
            }
        }
    }

    /**
     * [按价税合计比例折扣]-->[重点核心方法]-->总折扣金额分摊到分录[总价比例]
     * @param dataModel BillModel
     * @param m IDataModel
     * @param discountMap Map<String, Object>
     * @param entrys DynamicObjectCollection
     */
    public void  setEntryDiscountAmt(BillModel dataModel, IDataModel m, Map<String, Object> discountMap, DynamicObjectCollection entrys ) {
        // 通过model来取单据实体
        DynamicObject finBill = m.getDataEntity();

        // Same split as the model-based overload, but the caller chooses the lines. The header
        // price-tax total is still used as the bill total.
        ProRateDisPram disParam = new ProRateDisPram();
        disParam.setAmtScale(finBill.getInt("currency.amtprecision"));
        disParam.setBillTotalAmt((BigDecimal) m.getValue(dataModel.HEAD_PRICETAXTOTAL));
        disParam.setEntryTotalAmtFiled(dataModel.E_PRICETAXTOTAL);
        disParam.setDiscountTotalAmt(new BigDecimal(String.valueOf(discountMap.get("discountamount"))));
        disParam.setEntrys(entrys);

        // 执行折扣分摊
        DiscountRateService disCountService = new DiscountRateService();
        // Keyed by line seq, as in the other overload.
        Map<Integer, BigDecimal> diacountMap = disCountService.apportAmtByRatio(disParam);

        // 单据是是否含税
        Boolean includeTax = (Boolean) m.getValue(dataModel.HEAD_ISINCLUDETAX);
        // This variant writes straight onto the line objects with entry.set rather than through
        // IDataModel.setValue, and it does not enter the init state.
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entry = entrys.get(i);
            Integer seq = entry.getInt("seq");
            // 获取相应的明细行的折扣金额
            BigDecimal entryDiscountAmt = diacountMap.get(seq);
            if (entryDiscountAmt != null) {
                // The tax rate is read from the line object itself, not through the model.
                entry.set(dataModel.E_DISCOUNTAMOUNT, entryDiscountAmt);
                // 分录行数量
                BigDecimal qty = entry.getBigDecimal(dataModel.E_QUANTITY);
                // 税率
                BigDecimal taxRate = entry.getBigDecimal(dataModel.E_TAXRATE);
                // Percent to fraction, as above.
                taxRate = taxRate.divide(BigDecimal.valueOf(100));
                // Rounding here is DOWN at 10 places, matching the other overload. A zero quantity
                // throws ArithmeticException.
                BigDecimal discountRate;
                if (includeTax) {
                    // 含税
                    discountRate = entryDiscountAmt.divide(qty, 10, RoundingMode.DOWN);
                } else {
                    // 不含税
                    discountRate = entryDiscountAmt.divide(qty, 10, RoundingMode.DOWN).divide(BigDecimal.ONE.add(taxRate), 10, RoundingMode.DOWN);
                }
                // Stores the per-unit discount on the line object only.
                entry.set(dataModel.E_DISCOUNTRATE, discountRate);
            }
        }
    }


    /**
     * 处理分录行字段，重算分录金额并汇总到单据头
     * @param billTypeNumber String 单据实体标识
     * @param entryColl  DynamicObjectCollection 分录集合
     * @param model      IDataModel
     */
    public void calculateAllAmtByDetailEntry(String billTypeNumber, DynamicObjectCollection entryColl, IDataModel model){
        // 根据单据类型初始化对应model
        FinBillModel billModel = (FinBillModel) BillModelFactory.getModel(billTypeNumber);
        // isAr switches on fields that only the receivable bill maintains: confirmed and
        // unconfirmed amounts, and local uninvoiced amounts.
        boolean isAr = "ar_finarbill".equals(billTypeNumber);
        // 构造单据头属性Map
        Map<String, Object> headValueMap = buildHeadByModel(billModel, model);
        // 单据头金额，如果表头某个金额字段需要设置值，那么就在这一部分初始化为BigDecimal.ZERO
        BigDecimal sumTax = BigDecimal.ZERO;
        // Every header total starts at zero and is built only from the lines of entryColl, so
        // lines outside the collection are not counted.
        BigDecimal sumTaxLocal = BigDecimal.ZERO;
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumAmountLocal = BigDecimal.ZERO;
        BigDecimal sumPriceTaxTotal = BigDecimal.ZERO;
        BigDecimal sumPriceTaxTotalLocal = BigDecimal.ZERO;
        BigDecimal sumAdjustAmount = BigDecimal.ZERO;
        BigDecimal sumAdjustAmountLocal = BigDecimal.ZERO;
        BigDecimal sumUnInvoiceAmt = BigDecimal.ZERO;
        BigDecimal sumUnInvoiceLocAmt = BigDecimal.ZERO;
        // 遍历每一个分录，计算分录值并累计单据头金额
        for (DynamicObject entry : entryColl) {
            // 赠品行不重算，只累计单据头金额
            if(entry.getBoolean(billModel.E_ISPRESENT)){
                // 累计单据头金额
                sumTax = sumTax.add(entry.getBigDecimal(billModel.E_TAX));
                // Gift lines keep their stored amounts and only add to the totals.
                sumTaxLocal = sumTaxLocal.add(entry.getBigDecimal(billModel.E_TAXLOCALAMT));
                sumAmount = sumAmount.add(entry.getBigDecimal(billModel.E_AMOUNT));
                sumAmountLocal = sumAmountLocal.add(entry.getBigDecimal(billModel.E_LOCALAMT));
                sumPriceTaxTotal = sumPriceTaxTotal.add(entry.getBigDecimal(billModel.E_PRICETAXTOTAL));
                sumPriceTaxTotalLocal = sumPriceTaxTotalLocal.add(entry.getBigDecimal(billModel.E_PRICETAXTOTALLOC));
                sumAdjustAmount = sumAdjustAmount.add(entry.getBigDecimal(billModel.E_ADJUSTAMOUNT));
                sumAdjustAmountLocal = sumAdjustAmountLocal.add(entry.getBigDecimal(billModel.E_ADJUSTLOCALAMT));
                sumUnInvoiceAmt = sumUnInvoiceAmt.add(entry.getBigDecimal(billModel.E_UNINVOICEDAMT));
                // The local uninvoiced amount is summed only for receivable bills.
                if (isAr) {
                    sumUnInvoiceLocAmt = sumUnInvoiceLocAmt.add(entry.getBigDecimal(billModel.E_UNINVOICEDLOCAMT));
                }
                // Skipping here also means buildCalculator never sees a gift line on this path.
                continue;
            }
            // 构造金额计算对象
            PriceLocalCalculator calculator = buildCalculator(billModel, entry, headValueMap);

            // 明细行金额赋值
            entry.set(billModel.E_UNITPRICE, calculator.getUnitprice());
            // Every calculated amount is copied back to the line, including recomputed unit prices
            // and the discount amount.
            entry.set(billModel.E_TAXUNITPRICE, calculator.getTaxunitprice());
            entry.set(billModel.E_TAX, calculator.getTax());
            entry.set(billModel.E_TAXLOCALAMT, calculator.getTaxlocal());
            entry.set(billModel.E_DISCOUNTAMOUNT, calculator.getDiscountamount());
            entry.set(billModel.E_ACTUNITPRICE, calculator.getActunitprice());
            entry.set(billModel.E_ACTTAXUNITPRICE, calculator.getActtaxunitprice());
            entry.set(billModel.E_DISCOUNTLOCALAMT, calculator.getDiscountamountlocal());
            entry.set(billModel.E_ADJUSTLOCALAMT,  calculator.getAdjustamtlocal());
            entry.set(billModel.E_AMOUNT, calculator.getAmount());
            entry.set(billModel.E_PRICETAXTOTAL, calculator.getPricetaxtotal());
            entry.set(billModel.E_LOCALAMT, calculator.getAmountlocal());
            // 未核销金额等于金额
            entry.set(billModel.E_UNVERIFYAMT, calculator.getAmount());
            entry.set(billModel.E_PRICETAXTOTALLOC, calculator.getPricetaxtotallocal());
            // Unsettled, unlocked and local unsettled amounts are reset to the full price-tax
            // total, discarding earlier settlement values on the line.
            entry.set(billModel.E_UNSETTLEAMT, calculator.getPricetaxtotal());
            entry.set(billModel.E_UNLOCKAMT, calculator.getPricetaxtotal());
            entry.set(billModel.E_UNSETTLELOCALAMT, calculator.getPricetaxtotallocal());
            // Receivable lines set uninvoiced values in both branches below, so the assignment
            // just before the branch is always replaced.
            if (isAr) {
                // 未开票金额等于价税合计，未确认金额=金额-已确认金额
                entry.set(billModel.E_UNINVOICEDAMT, calculator.getPricetaxtotal());
                // Example: amount 100 with 30 already confirmed leaves 70 unconfirmed.
                entry.set("e_unconfirmamt", calculator.getAmount().subtract(entry.getBigDecimal("e_confirmedamt")));
                // sourcebilltype comes from the header map built once before the loop, so all
                // lines follow the same branch.
                if (!"ar_invoice".equals(headValueMap.get("sourcebilltype"))) {
                    // 源单不是应收发票，未开票金额与本位币都等于价税合计
                    entry.set(billModel.E_UNINVOICEDAMT, calculator.getPricetaxtotal());
                    entry.set(billModel.E_UNINVOICEDLOCAMT, calculator.getPricetaxtotallocal());
                } else {
                    // 源单是应收发票，未开票金额与本位币为0，已开票金额为价税合计
                    entry.set(billModel.E_UNINVOICEDAMT, BigDecimal.ZERO);
                    entry.set(billModel.E_UNINVOICEDLOCAMT, BigDecimal.ZERO);
                    entry.set(billModel.E_INVOICEDAMT, calculator.getPricetaxtotal());
                }
                // Summed after the branch, so lines sourced from a receivable invoice contribute
                // zero.
                sumUnInvoiceLocAmt = sumUnInvoiceLocAmt.add(entry.getBigDecimal(billModel.E_UNINVOICEDLOCAMT));
            } else if ("ap_invoice".equals(headValueMap.get("sourcebilltype"))) {
                // 源单是应付发票，已开票金额为价税合计，未开票金额为0
                entry.set(billModel.E_INVOICEDAMT, calculator.getPricetaxtotal());
                entry.set(billModel.E_UNINVOICEDAMT, BigDecimal.ZERO);
            } else {
                // 未开票金额为价税合计-已开票金额
                entry.set(billModel.E_UNINVOICEDAMT, calculator.getPricetaxtotal().subtract(entry.getBigDecimal(billModel.E_INVOICEDAMT)));
            }
            // 累计单据头金额
            sumTax = sumTax.add(calculator.getTax());
            sumTaxLocal = sumTaxLocal.add(calculator.getTaxlocal());
            sumAmount = sumAmount.add(calculator.getAmount());
            sumAmountLocal = sumAmountLocal.add(calculator.getAmountlocal());
            sumPriceTaxTotal = sumPriceTaxTotal.add(calculator.getPricetaxtotal());
            sumPriceTaxTotalLocal = sumPriceTaxTotalLocal.add(calculator.getPricetaxtotallocal());
            sumAdjustAmountLocal = sumAdjustAmountLocal.add(calculator.getAdjustamtlocal());
            // The adjust amount total uses the line's stored value, while the local adjust total
            // uses the calculator's result.
            sumAdjustAmount = sumAdjustAmount.add(entry.getBigDecimal(billModel.E_ADJUSTAMOUNT));
            // Read back from the line after the branches above, so each case's uninvoiced rule is
            // what gets summed.
            sumUnInvoiceAmt = sumUnInvoiceAmt.add(entry.getBigDecimal(billModel.E_UNINVOICEDAMT));
        }
        // 进入初始化状态
        model.beginInit();
        // 赋值
        model.setValue(billModel.HEAD_TAX, sumTax);
        // Header unverified amount mirrors the amount total, and unsettled amounts mirror the
        // price-tax totals.
        model.setValue(billModel.HEAD_TAXLOCAMT, sumTaxLocal);
        model.setValue(billModel.HEAD_AMOUNT, sumAmount);
        model.setValue(billModel.HEAD_UNVERIFYAMOUNT, sumAmount);
        model.setValue(billModel.HEAD_LOCALAMT, sumAmountLocal);
        model.setValue(billModel.HEAD_UNSETTLEAMOUNT, sumPriceTaxTotal);
        model.setValue(billModel.HEAD_PRICETAXTOTALLOC, sumPriceTaxTotalLocal);
        model.setValue(billModel.HEAD_UNSETTLELOCALAMT, sumPriceTaxTotalLocal);
        model.setValue(billModel.HEAD_ADJUSTAMOUNT, sumAdjustAmount);
        model.setValue(billModel.HEAD_ADJUSTLOCALAMT, sumAdjustAmountLocal);
        model.setValue(billModel.HEAD_PRICETAXTOTAL, sumPriceTaxTotal);
        // Receivable heads set uninvoiced amounts and their local part from the per-line sums,
        // while payable heads use the per-line sum, which can be lower once invoices exist.
        if (isAr) {
            // 未开票金额与本位币等于分录未开票金额合计
            model.setValue(billModel.HEAD_UNINVOICEDAMT, sumUnInvoiceAmt);
            // The local uninvoiced header field is set only for receivable bills, by its literal
            // key.
            model.setValue("uninvoicedlocalamt", sumUnInvoiceLocAmt);
        } else {
            // Payable bills write only the document-currency uninvoiced total.
            model.setValue("uninvoicedamt", sumUnInvoiceAmt);
        }
        // 结束初始化状态
        model.endInit();
    }

    /**
     * 提取整单字段构建头属性map
     * @param billModel 对应billModel
     * @param model 编辑态model
     * @return 单据头属性map
     */
    public Map<String, Object> buildHeadByModel(BillModel billModel, IDataModel model) {
        // 单据是否按总价录入
        boolean isPriceTotal = (boolean) model.getValue(billModel.HEAD_ISPRICETOTAL);
        // 单据是是否含税
        boolean includeTax = (boolean) model.getValue(billModel.HEAD_ISINCLUDETAX);
        // 汇率
        BigDecimal exchangeRate = (BigDecimal) model.getValue(billModel.HEAD_EXCHANGERATE);
        // 结算币别
        DynamicObject currency = (DynamicObject) model.getValue(billModel.HEAD_CURRENCY);
        // 结算本位币
        DynamicObject baseCurrency = (DynamicObject) model.getValue(billModel.HEAD_BASECURRENCY);
        // 报价方式
        String quotation = (String) model.getValue(billModel.HEAD_QUOTATION);
        // 源单类型
        String sourcebilltype = (String) model.getValue("sourcebilltype");
        // 币别不为空取币别精度，为空取2位
        int precision = 2;
        // A missing settlement currency falls back to 2 decimals. The same fallback applies to the
        // base currency below.
        if (!ObjectUtils.isEmpty(currency)) {
            precision = currency.getInt("amtprecision");
        }
        int localPrecision = 2;
        if (!ObjectUtils.isEmpty(baseCurrency)) {
            localPrecision = baseCurrency.getInt("amtprecision");
        }
        // 构建头属性Map
        Map<String, Object> headValue = new HashMap<>(10);
        // buildCalculator reads these keys, and calculateAllAmtByDetailEntry reads
        // "sourcebilltype"; the key spelling must match on both sides.
        headValue.put("isPriceTotal",isPriceTotal);
        headValue.put("includeTax",includeTax);
        headValue.put("exchangeRate",exchangeRate);
        headValue.put("currency",currency);
        headValue.put("baseCurrency",baseCurrency);
        headValue.put("precision",precision);
        headValue.put("localPrecision",localPrecision);
        headValue.put("quotation",quotation);
        headValue.put("sourcebilltype",sourcebilltype);
        return headValue;
    }

    /**
     * 构建calculator
     * @param billModel 对应的billModel
     * @param entry 当前分录行数据
     * @param headValueMap 表头属性Map
     * @return 已完成计算的本位币金额计算器
     */
    public PriceLocalCalculator buildCalculator(FinBillModel billModel, DynamicObject entry, Map<String, Object> headValueMap) {
        // Each value is cast to its expected type. A key holding the wrong type throws
        // ClassCastException.
        boolean includeTax = (boolean) headValueMap.get("includeTax");
        boolean isPriceTotal = (boolean) headValueMap.get("isPriceTotal");
        int precision = (int) headValueMap.get("precision");
        String quotation = (String) headValueMap.get("quotation");
        BigDecimal exchangeRate = (BigDecimal) headValueMap.get("exchangeRate");
        int localPrecision = (int) headValueMap.get("localPrecision");
        boolean isPresent = entry.getBoolean(billModel.E_ISPRESENT);
        BigDecimal qty = entry.getBigDecimal(billModel.E_QUANTITY);
        BigDecimal taxRate = entry.getBigDecimal(billModel.E_TAXRATE);
        String discountMode = entry.getString(billModel.E_DISCOUNTMODE);
        BigDecimal discountRate = entry.getBigDecimal(billModel.E_DISCOUNTRATE);
        BigDecimal discountAmt = entry.getBigDecimal(billModel.E_DISCOUNTAMOUNT);
        BigDecimal adjustamount = entry.getBigDecimal(billModel.E_ADJUSTAMOUNT);
        AbstractPriceCalculator calculator;
        // One of four calculators is chosen. With tax, a total-price bill on a non-gift line
        // starts from E_PRICETAXTOTAL, and other cases start from E_TAXUNITPRICE. Without tax, the
        // same split uses E_AMOUNT or E_UNITPRICE.
        if(includeTax) {
            // 含税取含税
            if (isPriceTotal && !isPresent) {
                // 含税+按总价录入+非赠品行取价税合计
                BigDecimal recamount = entry.getBigDecimal(billModel.E_PRICETAXTOTAL);
                // Receives quantity, the driving amount, tax rate, discount mode and rate,
                // precision, adjust amount and the line discount amount, in the same order as the
                // other three constructors.
                calculator = new PriceTaxTotalCalculator(qty, recamount, taxRate, discountMode, discountRate, precision, adjustamount, discountAmt);
            } else {
                // 其余含税场景取含税单价
                BigDecimal taxUnitPrice = entry.getBigDecimal(billModel.E_TAXUNITPRICE);
                calculator = new TaxUnitPriceCalculator(qty, taxUnitPrice, taxRate, discountMode, discountRate, precision, adjustamount, discountAmt);
            }
        } else {
            //不含税取不含税
            if (isPriceTotal && !isPresent) {
                // 不含税+按总价录入+非赠品行取金额
                BigDecimal amount = entry.getBigDecimal(billModel.E_AMOUNT);
                calculator = new PriceTotalCalculator(qty, amount, taxRate, discountMode, discountRate, precision, adjustamount, discountAmt);
            } else {
                // 其余不含税场景取单价
                BigDecimal unitPrice = entry.getBigDecimal(billModel.E_UNITPRICE);
                calculator = new UnitPriceCalculator(qty, unitPrice, taxRate, discountMode, discountRate, precision, adjustamount, discountAmt);
            }
        }

        // 报价方式为1且汇率为0时，改按报价方式0计算
        if("1".equals(quotation) && exchangeRate.compareTo(BigDecimal.ZERO) == 0){
            quotation = "0";
        }
        // Wraps the currency calculator to produce local-currency amounts at the base currency's
        // precision.
        PriceLocalCalculator localCalculator = new PriceLocalCalculator(calculator, exchangeRate, localPrecision, quotation);
        // calculate() runs here, so callers receive a calculator whose getters already hold
        // computed values.
        localCalculator.calculate();
        return localCalculator;
    }


}
