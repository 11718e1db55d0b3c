/*
 * Checks the line price calculators: the unit-price, tax-unit-price, price-tax-total and
 * price-total calculators derive amount, tax, total and discount from the side that is given, and
 * PriceLocalCalculator and FXPriceLocalCalculator turn those figures into local currency with an
 * exchange rate. In the tests the last string of the local calculators, "0" or "1", goes with
 * multiplying or dividing by the rate. Amounts are rounded to the precision of 2 and compared with
 * assertEquals, which on BigDecimal also compares scale, while prices are compared with compareTo
 * so their scale does not matter.
 */
package kd.fi.arapcommon.business.price;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * B1: local-currency amounts of a line from its price, quantity, tax rate and exchange rate.
 */
public class PriceLocalCalculatorTest {

    /**
     * Built from a string so the expected value keeps its exact digits and scale.
     */
    private static BigDecimal d(String v) {
        return new BigDecimal(v);
    }

    @Test
    public void taxIncludedLineMultipliedByTheRate() {
        // 10 x 11.30 with 13% tax in: 113.00 = 100.00 + 13.00; at 7.1234 the total and the tax are rounded on
        // their own and the amount is what is left.
        PriceLocalCalculator local = new PriceLocalCalculator(
                new TaxUnitPriceCalculator(d("10"), d("11.30"), d("13"), "NULL", BigDecimal.ZERO, 2), d("7.1234"), 2, "0");
        local.calculate();

        // Worked: 113.00 × 7.1234 = 804.9442, rounded to 804.94; 13.00 × 7.1234 = 92.6042, rounded
        // to 92.60; the local amount is 804.94 − 92.60 = 712.34.
        assertEquals(d("113.00"), local.getPricetaxtotal());
        assertEquals(d("13.00"), local.getTax());
        assertEquals(d("100.00"), local.getAmount());
        assertEquals(0, d("10").compareTo(local.getUnitprice()));
        assertEquals(d("804.94"), local.getPricetaxtotallocal());
        assertEquals(d("92.60"), local.getTaxlocal());
        assertEquals(d("712.34"), local.getAmountlocal());
    }

    @Test
    public void taxExcludedLineWithPercentDiscountDividedByTheRate() {
        // 10 x 10.00 less 10%: 90.00, tax 11.70, total 101.70, discount 10.00; divided by 7.
        PriceLocalCalculator local = new PriceLocalCalculator(
                new UnitPriceCalculator(d("10"), d("10"), d("13"), "PERCENT", d("10"), 2), d("7"), 2, "1");
        local.calculate();

        // Worked: 10 × 10 = 100 less 10% gives 90.00 and a discount of 10.00; tax 90 × 13% =
        // 11.70. Divided by 7: 12.857 → 12.86, 1.671 → 1.67, 14.528 → 14.53, 1.428 → 1.43, and
        // 12.86 + 1.67 = 14.53.
        assertEquals(d("90.00"), local.getAmount());
        assertEquals(d("11.70"), local.getTax());
        assertEquals(d("101.70"), local.getPricetaxtotal());
        assertEquals(d("10.00"), local.getDiscountamount());
        assertEquals(0, d("9").compareTo(local.getActunitprice()));
        assertEquals(d("12.86"), local.getAmountlocal());
        assertEquals(d("1.67"), local.getTaxlocal());
        assertEquals(d("14.53"), local.getPricetaxtotallocal());
        assertEquals(d("1.43"), local.getDiscountamountlocal());
    }

    @Test
    public void totalKeptAndPricesDerivedBackWithPerUnitDiscountAndAdjustment() {
        // 115.00 with an adjustment of 2.00: 113.00 gross for 10 units, 1.00 off each unit.
        PriceTaxTotalCalculator calc = new PriceTaxTotalCalculator(d("10"), d("115"), d("13"), "PERUNIT", d("1"), 2, d("2"));
        calc.calculate();

        // Worked: 115 − 2 = 113 gross, 113 / 1.13 = 100 and tax 13; the actual tax unit price is
        // 113 / 10 = 11.3, the listed one adds back the 1.00 per-unit discount to give 12.3, and
        // 10 units × 1.00 = 10.00 discount.
        assertEquals(d("115.00"), calc.getPricetaxtotal());
        assertEquals(d("13.00"), calc.getTax());
        assertEquals(d("100.00"), calc.getAmount());
        assertEquals(0, d("11.3").compareTo(calc.getActtaxunitprice()));
        assertEquals(0, d("12.3").compareTo(calc.getTaxunitprice()));
        assertEquals(d("10.00"), calc.getDiscountamount());
    }

    @Test
    public void wholeBillDiscountIsTakenOffTheLineTotal() {
        UnitPriceCalculator calc = new UnitPriceCalculator(d("4"), d("25"), d("0"), "TOTAL", BigDecimal.ZERO, 2,
                BigDecimal.ZERO, d("20"));
        // Worked: 4 × 25 = 100 less the whole-bill discount of 20 leaves 80.00, and 80 / 4 = 20
        // per unit.
        calc.calculate();

        assertEquals(d("80.00"), calc.getAmount());
        assertEquals(0, d("20").compareTo(calc.getActunitprice()));
        assertEquals(d("20.00"), calc.getDiscountamount());

        // by total price at 13%: 180.00 and 22.60 off with tax, 20.00 without, give a unit price of 100
        PriceTotalCalculator byTotal = new PriceTotalCalculator(d("2"), d("180"), d("13"), "TOTAL", BigDecimal.ZERO, 2,
                BigDecimal.ZERO, d("22.6"));
        byTotal.calculate();
        assertEquals(0, d("100").compareTo(byTotal.getUnitprice()));
    }

    @Test
    public void fxCalculatorConvertsDiscountOnlyWhenSetAndNothingForAnUnknownQuotation() {
        FXPriceLocalCalculator withDiscount = new FXPriceLocalCalculator(false, d("13"), d("100"), d("5"), d("2"), 2,
                d("1"), "0");
        // The discount is converted because one is set: 5 × 2 = 10.00.
        withDiscount.calculate();
        assertEquals(d("228.00"), withDiscount.getPriceTaxTotalLocal());
        assertEquals(d("10.00"), withDiscount.getDiscountamountLocal());

        FXPriceLocalCalculator unknown = new FXPriceLocalCalculator(true, d("13"), d("100"), BigDecimal.ZERO, d("2"), 2,
                BigDecimal.ZERO, null);
        // With a null quotation nothing is converted, so both local figures stay zero although the
        // rate is 2.
        unknown.calculate();
        assertEquals(0, BigDecimal.ZERO.compareTo(unknown.getPriceTaxTotalLocal()));
        assertEquals(0, BigDecimal.ZERO.compareTo(unknown.getDiscountamountLocal()));
    }

    @Test
    public void fxCalculatorFromAnOlderConstructorMultipliesByTheRate() {
        FXPriceLocalCalculator local = new FXPriceLocalCalculator(true, d("13"), d("100"), d("2"), 2);
        // Worked: 100 × 2 = 200.00, tax 13% of that is 26.00, and the total is 226.00.
        local.calculate();
        assertEquals(d("226.00"), local.getPriceTaxTotalLocal());
        assertEquals(d("26.00"), local.getTaxLocal());
        assertEquals(d("200.00"), local.getAmountLocal());
    }

    @Test
    public void fxCalculatorRebuildsTheTotalFromItsParts() {
        FxCalculator fx = new FxCalculator(d("13"), d("100"), d("113"), d("-3"), false, false, false, false, false, true);
        FXPriceLocalCalculator local = new FXPriceLocalCalculator(fx, d("1"), 2, "0");
        // The total is 100 + 13 − 3 = 110, rebuilt from the parts rather than taken from the 113
        // passed in; at rate 1 the local amount is 100.00.
        local.calculate();

        assertEquals(d("110"), local.getPricetaxtotal());
        assertEquals(d("100.00"), local.getAmountLocal());
    }
}
