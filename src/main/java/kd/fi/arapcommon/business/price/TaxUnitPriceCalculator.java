package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 含税单价计算器: prices a line from its tax-inclusive unit price.
 *
 * <pre>
 *  actual tax unit price = tax unit price after the discount
 *  gross                 = actual tax unit price * quantity (TOTAL mode: tax unit price * quantity - discount amount)
 *  tax                   = gross * rate / (100 + rate), amount = gross - tax
 *  price-tax total       = gross + adjustment
 *  discount amount       = tax unit price * quantity - gross
 * </pre>
 * Amounts are rounded HALF_UP to the currency precision; the tax-exclusive prices are the tax-inclusive ones
 * divided by (1 + rate / 100).
 */
public class TaxUnitPriceCalculator extends LinePriceCalculator {

    public TaxUnitPriceCalculator(BigDecimal qty, BigDecimal taxUnitPrice, BigDecimal taxRate, String discountMode,
                                  BigDecimal discountRate, int precision) {
        this(qty, taxUnitPrice, taxRate, discountMode, discountRate, precision, BigDecimal.ZERO, BigDecimal.ZERO);
    }

    public TaxUnitPriceCalculator(BigDecimal qty, BigDecimal taxUnitPrice, BigDecimal taxRate, String discountMode,
                                  BigDecimal discountRate, int precision, BigDecimal adjustamt, BigDecimal discountAmt) {
        super(qty, taxRate, discountMode, discountRate, precision, adjustamt, discountAmt);
        this.taxunitprice = nvl(taxUnitPrice);
        this.isTax = true;
    }

    @Override
    public void calculate() {
        // The list total is rounded before anything is subtracted from it, so the discount amount
        // stays at currency precision.
        BigDecimal listTotal = round(taxunitprice.multiply(quantity));
        BigDecimal gross;
        // In TOTAL mode the given discount amount is taken as tax-inclusive and comes straight off
        // the list total. The actual price is then worked back from the result.
        if (isTotalDiscount()) {
            gross = listTotal.subtract(givenDiscountAmt);
            acttaxunitprice = perUnit(gross);
        } else {
            acttaxunitprice = discounted(taxunitprice);
            gross = round(acttaxunitprice.multiply(quantity));
        }
        // The discount is the list total minus the gross, so the two always add back to the list
        // total.
        discountamount = listTotal.subtract(gross);
        // Tax is taken out of the gross, and the amount is whatever remains, so amount plus tax
        // always equals the gross. By the class formula, a gross of 113.00 at rate 13 gives tax
        // 13.00 and amount 100.00.
        tax = taxIn(gross);
        amount = gross.subtract(tax);
        pricetaxtotal = gross.add(adjustamt);
        // This runs last, after the tax-inclusive prices above have been set.
        pricesFromTaxPrices();
    }
}
