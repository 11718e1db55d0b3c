package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shared part of the line calculators that price one detail row from a unit price or a line total: the
 * inputs, the discount rules and the tax factor. Rates are percentages (13 means 13%).
 *
 * <pre>
 *  NULL    no discount: the actual price is the list price
 *  PERCENT the discount rate is a percentage of the list price: actual = price * (100 - rate) / 100
 *  PERUNIT the discount rate is an amount off each unit: actual = price - rate
 *  TOTAL   the line's discount amount is given as a figure (an apportioned whole-bill discount) and is
 *          taken off the line total
 * </pre>
 */
abstract class LinePriceCalculator extends AbstractPriceCalculator {
    /** Unit prices are kept to this many decimal places. */
    static final int PRICE_SCALE = 10;

    /** The line's discount amount given by the caller, used in TOTAL mode. */
    protected BigDecimal givenDiscountAmt;

    LinePriceCalculator(BigDecimal qty, BigDecimal taxRate, String discountMode, BigDecimal discountRate,
                        int precision, BigDecimal adjustamt, BigDecimal discountAmt) {
        this.quantity = nvl(qty);
        this.taxrate = nvl(taxRate);
        // A null or blank mode means no discount.
        this.discountmode = discountMode == null || discountMode.trim().isEmpty() ? DISCOUNTMODE_NULL : discountMode;
        this.discountrate = nvl(discountRate);
        this.currencyPrecision = precision;
        this.adjustamt = nvl(adjustamt);
        this.givenDiscountAmt = nvl(discountAmt);
    }

    static BigDecimal nvl(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    /** Rounds an amount to the currency precision. */
    BigDecimal round(BigDecimal v) {
        // HALF_UP: at precision 2, 1.005 gives 1.01.
        return v.setScale(currencyPrecision, RoundingMode.HALF_UP);
    }

    /** 1 + rate / 100. */
    BigDecimal taxFactor() {
        // Rate 13 gives 1.13, kept to PRICE_SCALE places.
        return ONE.add(taxrate.divide(ONE_HUNDRED, PRICE_SCALE, RoundingMode.HALF_UP));
    }

    /** The given (tax-inclusive) discount amount of the TOTAL mode without its tax: discount / (1 + rate / 100). */
    BigDecimal givenDiscountAmtExTax() {
        // Example: 113 at rate 13 gives 100.
        return givenDiscountAmt.divide(taxFactor(), PRICE_SCALE, RoundingMode.HALF_UP);
    }

    /** The price after the per-unit discount of the PERCENT and PERUNIT modes. */
    BigDecimal discounted(BigDecimal price) {
        if (DISCOUNTMODE_PERCENT.equals(discountmode)) {
            // Example: price 200 at rate 10 gives 180.
            return price.multiply(ONE_HUNDRED.subtract(discountrate)).divide(ONE_HUNDRED, PRICE_SCALE, RoundingMode.HALF_UP);
        }
        if (DISCOUNTMODE_PERUNIT.equals(discountmode)) {
            // Example: price 200 at rate 20 gives 180; there is no floor, so a rate above the
            // price gives a negative price.
            return price.subtract(discountrate);
        }
        return price;
    }

    /** The list price that gives this actual price, the reverse of {@link #discounted}. */
    BigDecimal undiscounted(BigDecimal actPrice) {
        // At rate 100 every list price discounts to zero, so the actual price is returned
        // unchanged rather than dividing by zero.
        if (DISCOUNTMODE_PERCENT.equals(discountmode) && ONE_HUNDRED.compareTo(discountrate) != 0) {
            return actPrice.multiply(ONE_HUNDRED).divide(ONE_HUNDRED.subtract(discountrate), PRICE_SCALE, RoundingMode.HALF_UP);
        }
        if (DISCOUNTMODE_PERUNIT.equals(discountmode)) {
            return actPrice.add(discountrate);
        }
        return actPrice;
    }

    boolean isTotalDiscount() {
        return DISCOUNTMODE_TOTAl.equals(discountmode);
    }

    /** The line total divided by the quantity; zero for a zero quantity. */
    BigDecimal perUnit(BigDecimal lineTotal) {
        // Example: 900 over quantity 10 gives 90.
        return quantity.signum() == 0 ? BigDecimal.ZERO : lineTotal.divide(quantity, PRICE_SCALE, RoundingMode.HALF_UP);
    }

    /** The tax contained in a tax-inclusive figure: gross * rate / (100 + rate). */
    BigDecimal taxIn(BigDecimal gross) {
        // Example: 113 at rate 13 gives 13, rounded to the currency precision.
        return round(gross.multiply(taxrate).divide(ONE_HUNDRED.add(taxrate), PRICE_SCALE, RoundingMode.HALF_UP));
    }

    /** The tax on a tax-exclusive figure: net * rate / 100. */
    BigDecimal taxOn(BigDecimal net) {
        // Example: 100 at rate 13 gives 13.
        return round(net.multiply(taxrate).divide(ONE_HUNDRED, PRICE_SCALE, RoundingMode.HALF_UP));
    }

    /** Fills the tax-exclusive prices from the tax-inclusive ones. */
    void pricesFromTaxPrices() {
        BigDecimal factor = taxFactor();
        // Prices stay at PRICE_SCALE places and are not rounded to the currency.
        unitprice = taxunitprice.divide(factor, PRICE_SCALE, RoundingMode.HALF_UP);
        actunitprice = acttaxunitprice.divide(factor, PRICE_SCALE, RoundingMode.HALF_UP);
    }

    /** Fills the tax-inclusive prices from the tax-exclusive ones. */
    void taxPricesFromPrices() {
        BigDecimal factor = taxFactor();
        taxunitprice = unitprice.multiply(factor).setScale(PRICE_SCALE, RoundingMode.HALF_UP);
        acttaxunitprice = actunitprice.multiply(factor).setScale(PRICE_SCALE, RoundingMode.HALF_UP);
    }
}
