/*
 * setEntryAmount makes one pass over the entry lines. Each line's total goes through a price-tax
 * calculator, wrapped in a local-currency calculator, and the figures are written back to the line
 * and summed. The sums then fill the header totals and replace the plan rows.
 */
package kd.fi.arapcommon.unittest.framework.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.PriceTaxTotalCalculator;

/**
 * 财务应收单测试帮助: sets a finance receivable's line totals and prices the rest of each line from them (the
 * line's quantity and tax rate kept), with every balance (unsettled, unlocked, unconfirmed, uninvoiced) the full
 * amount, the header totals their sums and one plan row for the whole.
 */
public class FinArBillTestHelper {

    private FinArBillTestHelper() {
    }

    /**
     * @param bill    ar_finarbill, not saved
     * @param amounts the lines' price-tax totals, in line order
     * @return the bill
     */
    public static DynamicObject setEntryAmount(DynamicObject bill, BigDecimal[] amounts) {
        BigDecimal rate = bill.getBigDecimal("exchangerate");
        int precision = bill.getInt("currency.amtprecision");
        int basePrecision = bill.getInt("basecurrency.amtprecision");
        // A bill with no quotation is priced with "0", which keeps a null out of the calculator.
        String quotation = bill.getString("quotation") == null ? "0" : bill.getString("quotation");
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalLocal = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        DynamicObjectCollection lines = bill.getDynamicObjectCollection("entry");
        // Lines are indexed into amounts, so amounts needs at least one element per line, or an
        // ArrayIndexOutOfBoundsException is thrown; surplus elements are ignored.
        for (int i = 0; i < lines.size(); i++) {
            DynamicObject line = lines.get(i);
            // The inner calculator prices in the bill's currency at its amount precision, from the
            // line's quantity, tax rate and discount. The outer one converts with the header rate
            // to the base currency at its precision.
            PriceLocalCalculator calc = new PriceLocalCalculator(new PriceTaxTotalCalculator(
                    line.getBigDecimal("e_quantity"), amounts[i], line.getBigDecimal("e_taxrate"),
                    line.getString("e_discountmode"), line.getBigDecimal("e_discountrate"), precision, BigDecimal.ZERO),
                    rate, basePrecision, quotation);
            calc.calculate();
            line.set("e_unitprice", calc.getUnitprice());
            line.set("e_taxunitprice", calc.getTaxunitprice());
            line.set("e_actunitprice", calc.getActunitprice());
            line.set("e_acttaxunitprice", calc.getActtaxunitprice());
            line.set("e_amount", calc.getAmount());
            line.set("e_localamt", calc.getAmountlocal());
            line.set("e_tax", calc.getTax());
            line.set("e_recamount", calc.getPricetaxtotal());
            line.set("e_reclocalamt", calc.getPricetaxtotallocal());
            // Nothing is settled, locked, confirmed or invoiced yet, so locked and confirmed are
            // zero and each open balance is the full figure.
            line.set("e_unsettleamt", calc.getPricetaxtotal());
            line.set("e_unsettlelocalamt", calc.getPricetaxtotallocal());
            line.set("e_lockedamt", BigDecimal.ZERO);
            line.set("e_unlockamt", calc.getPricetaxtotal());
            line.set("e_confirmedamt", BigDecimal.ZERO);
            // Unconfirmed revenue uses the tax-excluded amount, unlike the other balances, which
            // use the price-tax total.
            line.set("e_unconfirmamt", calc.getAmount());
            line.set("e_uninvoicedamt", calc.getPricetaxtotal());
            total = total.add(calc.getPricetaxtotal());
            totalLocal = totalLocal.add(calc.getPricetaxtotallocal());
            amount = amount.add(calc.getAmount());
        }
        // Header totals are the line sums; an empty entry leaves them zero.
        bill.set("recamount", total);
        bill.set("reclocalamt", totalLocal);
        bill.set("amount", amount);
        bill.set("unsettleamount", total);
        bill.set("unsettlelocalamt", totalLocal);
        bill.set("uninvoicedamt", total);
        DynamicObjectCollection plan = bill.getDynamicObjectCollection("planentity");
        // Clearing first leaves exactly one plan row, due on the header's due date and holding the
        // full total.
        plan.clear();
        DynamicObject planRow = plan.addNew();
        planRow.set("planduedate", bill.getDate("duedate"));
        planRow.set("planpricetax", total);
        planRow.set("planpricetaxloc", totalLocal);
        planRow.set("unplansettleamt", total);
        planRow.set("unplansettlelocamt", totalLocal);
        planRow.set("unplanlockamt", total);
        return bill;
    }
}
