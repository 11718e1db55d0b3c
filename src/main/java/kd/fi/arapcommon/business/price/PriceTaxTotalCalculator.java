package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 价税合计计算器: keeps a line's price-tax total and derives the rest back from it.
 *
 * <pre>
 *  gross                  = price-tax total - adjustment
 *  tax                    = gross * rate / (100 + rate), amount = gross - tax
 *  actual tax unit price  = gross / quantity
 *  tax unit price         = the actual one before the discount (TOTAL mode: (gross + discount amount) / quantity)
 *  discount amount        = tax unit price * quantity - gross (TOTAL mode: as given)
 * </pre>
 */
public class PriceTaxTotalCalculator extends LinePriceCalculator {

    public PriceTaxTotalCalculator(BigDecimal qty, BigDecimal priceTaxTotal, BigDecimal taxRate, String discountMode,
                                   BigDecimal discountRate, int precision, BigDecimal adjustamt) {
        this(qty, priceTaxTotal, taxRate, discountMode, discountRate, precision, adjustamt, BigDecimal.ZERO);
    }

    public PriceTaxTotalCalculator(BigDecimal qty, BigDecimal priceTaxTotal, BigDecimal taxRate, String discountMode,
                                   BigDecimal discountRate, int precision, BigDecimal adjustamt, BigDecimal discountAmt) {
        super(qty, taxRate, discountMode, discountRate, precision, adjustamt, discountAmt);
        this.pricetaxtotal = nvl(priceTaxTotal);
        this.isTax = true;
    }

    @Override
    public void calculate() {
        // Rounded first, so that amount = gross - tax makes amount + tax + adjustment equal the
        // total exactly.
        pricetaxtotal = round(pricetaxtotal);
        BigDecimal gross = pricetaxtotal.subtract(adjustamt);
        tax = taxIn(gross);
        amount = gross.subtract(tax);
        acttaxunitprice = perUnit(gross);
        if (isTotalDiscount()) {
            // Example: gross 900, discount 100, quantity 10 gives tax unit price 100 and actual
            // tax unit price 90.
            taxunitprice = perUnit(gross.add(givenDiscountAmt));
            discountamount = givenDiscountAmt;
        } else {
            taxunitprice = undiscounted(acttaxunitprice);
            // Example: PERCENT rate 10, gross 900, quantity 10: actual 90, list 100, discount 1000
            // - 900 = 100.
            discountamount = round(taxunitprice.multiply(quantity)).subtract(gross);
        }
        pricesFromTaxPrices();
    }
}
