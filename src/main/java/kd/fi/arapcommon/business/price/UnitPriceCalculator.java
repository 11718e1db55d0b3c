package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 单价计算器: prices a line from its tax-exclusive unit price.
 *
 * <pre>
 *  actual unit price = unit price after the discount
 *  amount            = actual unit price * quantity (TOTAL mode: unit price * quantity - discount amount
 *                      / (1 + rate / 100), as the given discount amount is tax-inclusive)
 *  tax               = amount * rate / 100
 *  price-tax total   = amount + tax + adjustment
 *  discount amount   = unit price * quantity - amount (TOTAL mode: as given)
 * </pre>
 * Amounts are rounded HALF_UP to the currency precision; the tax-inclusive prices are the tax-exclusive ones
 * times (1 + rate / 100).
 */
public class UnitPriceCalculator extends LinePriceCalculator {

    public UnitPriceCalculator(BigDecimal qty, BigDecimal unitPrice, BigDecimal taxRate, String discountMode,
                               BigDecimal discountRate, int precision) {
        this(qty, unitPrice, taxRate, discountMode, discountRate, precision, BigDecimal.ZERO, BigDecimal.ZERO);
    }

    public UnitPriceCalculator(BigDecimal qty, BigDecimal unitPrice, BigDecimal taxRate, String discountMode,
                               BigDecimal discountRate, int precision, BigDecimal adjustamt, BigDecimal discountAmt) {
        super(qty, taxRate, discountMode, discountRate, precision, adjustamt, discountAmt);
        this.unitprice = nvl(unitPrice);
        this.isTax = false;
    }

    @Override
    public void calculate() {
        // The list total is rounded first, so every subtraction from it stays at currency
        // precision.
        BigDecimal listTotal = round(unitprice.multiply(quantity));
        if (isTotalDiscount()) {
            // The given discount is tax-inclusive, so it is brought to tax-exclusive and rounded
            // before it is subtracted. At rate 13, a discount of 11.30 takes 10.00 off the amount.
            amount = listTotal.subtract(round(givenDiscountAmtExTax()));
            actunitprice = perUnit(amount);
        } else {
            actunitprice = discounted(unitprice);
            amount = round(actunitprice.multiply(quantity));
        }
        // TOTAL mode reports the given, tax-inclusive discount, not the gap between list total and
        // amount, so the two differ by the discount's tax.
        discountamount = isTotalDiscount() ? round(givenDiscountAmt) : listTotal.subtract(amount);
        // Tax is worked on the rounded amount, so the price-tax total adds two rounded figures.
        tax = taxOn(amount);
        pricetaxtotal = amount.add(tax).add(adjustamt);
        // This runs last, after the tax-exclusive prices above have been set.
        taxPricesFromPrices();
    }
}
