package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 金额计算器: keeps a line's tax-exclusive amount (entered by total price) and derives the rest from it.
 *
 * <pre>
 *  tax               = amount * rate / 100, price-tax total = amount + tax + adjustment
 *  actual unit price = amount / quantity
 *  unit price        = the actual one before the discount (TOTAL mode: (amount + discount amount / (1 + rate / 100))
 *                      / quantity, as the given discount amount is tax-inclusive)
 *  discount amount   = unit price * quantity - amount (TOTAL mode: as given)
 * </pre>
 */
public class PriceTotalCalculator extends LinePriceCalculator {

    public PriceTotalCalculator(BigDecimal qty, BigDecimal amount, BigDecimal taxRate, String discountMode,
                                BigDecimal discountRate, int precision, BigDecimal adjustamt, BigDecimal discountAmt) {
        super(qty, taxRate, discountMode, discountRate, precision, adjustamt, discountAmt);
        this.amount = nvl(amount);
        this.isTax = false;
    }

    @Override
    public void calculate() {
        // Rounded first, so the tax and total derive from the amount as it is kept.
        amount = round(amount);
        tax = taxOn(amount);
        pricetaxtotal = amount.add(tax).add(adjustamt);
        actunitprice = perUnit(amount);
        if (isTotalDiscount()) {
            // The given discount is tax-inclusive. Example: amount 900, discount 113 at rate 13,
            // quantity 10 gives unit price (900 + 100) / 10 = 100.
            unitprice = perUnit(amount.add(givenDiscountAmtExTax()));
            // The given figure is kept as is.
            discountamount = givenDiscountAmt;
        } else {
            unitprice = undiscounted(actunitprice);
            discountamount = round(unitprice.multiply(quantity)).subtract(amount);
        }
        taxPricesFromPrices();
    }
}
