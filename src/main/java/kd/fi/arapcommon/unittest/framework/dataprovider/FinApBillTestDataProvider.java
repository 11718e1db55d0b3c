package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.business.price.IPriceCalculate;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.helper.OperationHelper;

/**
 * 财务应付单测试数据: makes a finance payable of 100 for the test supplier in the detail-init organisation, with two
 * lines (1 x 70 and 1 x 30, no tax) and a payment plan row per line, priced by the module's price calculators.
 * A bill of the same number from an earlier run is deleted first.
 */
public class FinApBillTestDataProvider {
    private static final BigDecimal[] LINE_PRICES = {new BigDecimal("70"), new BigDecimal("30")};
    /** The premium (quality guarantee) share of a premium bill. */
    private static final BigDecimal PREMIUM_RATE = new BigDecimal("0.2");

    private FinApBillTestDataProvider() {
    }

    /**
     * @param isRMB         in the test CNY (else in USD at the test rate)
     * @param isIncludeTax  prices include tax
     * @param materialRows  lines of the test material (else lines of the test expense item)
     * @param audit         submitted and audited (else saved)
     * @param billno        单据编号
     * @return the stored bill
     */
    public static DynamicObject createFinApBill(boolean isRMB, boolean isIncludeTax, boolean materialRows,
                                                boolean audit, String billno) {
        DynamicObject bill = newBill(isRMB, isIncludeTax, materialRows, billno);
        return store(bill, audit);
    }

    /**
     * A bill of 100 of which 20% is held back as premium (质保金): the AP audit splits the premium out to its own
     * bill. The bill is audited.
     *
     * @param billno    单据编号
     * @param isForeign in USD (else in the test CNY)
     * @param planRows  settled by plan rows (lines of the expense item) rather than by material rows
     */
    public static DynamicObject createFinApPremiumBill(String billno, boolean isForeign, boolean planRows) {
        // Prices always include tax here. planRows true gives expense-item lines; false gives
        // material lines.
        DynamicObject bill = newBill(!isForeign, true, !planRows, billno);
        // 100 × 0.2 = 20 of premium, in the bill's currency.
        bill.set("premiumamt", bill.getBigDecimal("pricetaxtotal").multiply(PREMIUM_RATE));
        return store(bill, true);
    }

    private static DynamicObject newBill(boolean isRMB, boolean isIncludeTax, boolean materialRows, String billno) {
        // Deleting by number first lets tests reuse a bill number across runs.
        DeleteServiceHelper.delete("ap_finapbill", new QFilter[]{new QFilter("billno", "=", billno)});
        DynamicObject cny = BaseDataTestProvider.getCurrencyCNY();
        DynamicObject currency = isRMB ? cny : BaseDataTestProvider.getCurrencyUSD();
        // A USD bill uses the test rate of 7. Its local figures come to 70 × 7 = 490 and 30 × 7 =
        // 210, so the local total is 700 against a bill total of 100.
        BigDecimal rate = isRMB ? BigDecimal.ONE : BaseDataTestProvider.getUsdRate();
        Date today = new Date();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("ap_finapbill");
        bill.set("billno", billno);
        bill.set("billstatus", "A");
        bill.set("org", BaseDataTestProvider.getDetailInitOrg());
        bill.set("bizdate", today);
        bill.set("duedate", today);
        bill.set("asstacttype", "bd_supplier");
        bill.set("asstact", BaseDataTestProvider.getSupplier());
        bill.set("currency", currency);
        bill.set("basecurrency", cny);
        bill.set("exchangerate", rate);
        bill.set("quotation", "0");
        bill.set("isincludetax", isIncludeTax);
        bill.set("payproperty", BaseDataTestProvider.getPayProperty(false));
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalLocal = BigDecimal.ZERO;
        DynamicObjectCollection lines = bill.getDynamicObjectCollection("detailentry");
        DynamicObjectCollection plan = bill.getDynamicObjectCollection("planentity");
        for (BigDecimal price : LINE_PRICES) {
            // isIncludeTax picks the calculator for the line price; the bill carries the same flag
            // at isincludetax.
            IPriceCalculate calc = isIncludeTax
                    ? new TaxUnitPriceCalculator(BigDecimal.ONE, price, BigDecimal.ZERO, "NULL", BigDecimal.ZERO, 2)
                    : new UnitPriceCalculator(BigDecimal.ONE, price, BigDecimal.ZERO, "NULL", BigDecimal.ZERO, 2);
            // Local figures come from the bill rate with precision 2.
            PriceLocalCalculator local = new PriceLocalCalculator(calc, rate, 2, "0");
            local.calculate();
            DynamicObject line = lines.addNew();
            if (materialRows) {
                line.set("e_material", BaseDataTestProvider.getMaterial());
            } else {
                line.set("e_expenseitem", BaseDataTestProvider.getExpenseItem());
            }
            line.set("quantity", BigDecimal.ONE);
            line.set("price", local.getUnitprice());
            line.set("pricetax", local.getTaxunitprice());
            line.set("taxrate", BigDecimal.ZERO);
            line.set("e_amount", local.getAmount());
            line.set("e_amountbase", local.getAmountlocal());
            line.set("e_tax", local.getTax());
            line.set("e_pricetaxtotal", local.getPricetaxtotal());
            line.set("e_pricetaxtotalbase", local.getPricetaxtotallocal());
            // Every open balance starts at the line's price-tax total, which is what
            // validateInitialApFin expects.
            line.set("unsettleamt", local.getPricetaxtotal());
            line.set("unsettleamtbase", local.getPricetaxtotallocal());
            line.set("unlockamt", local.getPricetaxtotal());
            line.set("unverifyquantity", BigDecimal.ONE);
            // The unverified amount is taken from the amount, while the unsettled figures are
            // taken from the price-tax total.
            line.set("e_unverifyamount", local.getAmount());
            // One plan row per line, due today, so the plan rows mirror the lines one to one.
            DynamicObject planRow = plan.addNew();
            planRow.set("planduedate", today);
            planRow.set("planpricetax", local.getPricetaxtotal());
            planRow.set("planpricetaxloc", local.getPricetaxtotallocal());
            planRow.set("unplansettleamt", local.getPricetaxtotal());
            planRow.set("unplansettlelocamt", local.getPricetaxtotallocal());
            planRow.set("unplanlockamt", local.getPricetaxtotal());
            total = total.add(local.getPricetaxtotal());
            totalLocal = totalLocal.add(local.getPricetaxtotallocal());
        }
        bill.set("pricetaxtotal", total);
        bill.set("pricetaxtotalbase", totalLocal);
        // The header amount is set to the price-tax total, not to the sum of the line amounts.
        bill.set("amount", total);
        bill.set("unsettleamount", total);
        bill.set("unsettleamountbase", totalLocal);
        bill.set("unverifyamount", total);
        bill.set("settlestatus", "unsettle");
        return bill;
    }

    private static DynamicObject store(DynamicObject bill, boolean audit) {
        OperationResult saved = OperationServiceHelper.executeOperate("save", "ap_finapbill", new DynamicObject[]{bill},
                OperateOption.create());
        // Each step is asserted, so a failed save stops before submit and a failed submit stops
        // before audit.
        OperationHelper.assertResult(saved);
        if (audit) {
            Object[] ids = {bill.getPkValue()};
            OperationHelper.assertResult(OperationServiceHelper.executeOperate("submit", "ap_finapbill", ids, OperateOption.create()));
            OperationHelper.assertResult(OperationServiceHelper.executeOperate("audit", "ap_finapbill", ids, OperateOption.create()));
        }
        // The bill is reloaded so the caller sees the values the operations wrote.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "ap_finapbill");
    }
}
