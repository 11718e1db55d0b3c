package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 价税合计外币计算器: works on a line's ready figures (tax, amount, price-tax total, adjustment) rather than on
 * prices, and keeps total = amount + tax + adjustment after one of them was edited.
 *
 * <pre>
 *  the total edited, or the total kept:            amount = total - tax - adjustment
 *  tax included, the tax or adjustment edited:     amount = total - tax - adjustment (the total is kept)
 *  tax included, the amount edited:                tax    = total - amount - adjustment (the total is kept)
 *  otherwise (tax excluded, or nothing edited):    total  = amount + tax + adjustment
 * </pre>
 */
public class FxCalculator extends AbstractPriceCalculator {
    private final boolean taxChanged;
    private final boolean amountChanged;
    private final boolean priceTaxTotalChanged;
    private final boolean adjustamtChanged;
    private final boolean keepPriceTaxTotal;

    /**
     * @param tax                  税额
     * @param amount               金额
     * @param pricetaxtotal        价税合计
     * @param adjustamt            调整金额
     * @param taxChanged           the tax was edited
     * @param amountChanged        the amount was edited
     * @param priceTaxTotalChanged the price-tax total was edited
     * @param adjustamtChanged     the adjustment was edited
     * @param keepPriceTaxTotal    the total stays as given even though none of it was edited
     * @param isTax                含税
     */
    public FxCalculator(BigDecimal tax, BigDecimal amount, BigDecimal pricetaxtotal, BigDecimal adjustamt,
                        boolean taxChanged, boolean amountChanged, boolean priceTaxTotalChanged,
                        boolean adjustamtChanged, boolean keepPriceTaxTotal, boolean isTax) {
        // Nulls count as zero; nothing is rounded, so results keep the scale of the inputs.
        this.tax = LinePriceCalculator.nvl(tax);
        this.amount = LinePriceCalculator.nvl(amount);
        this.pricetaxtotal = LinePriceCalculator.nvl(pricetaxtotal);
        this.adjustamt = LinePriceCalculator.nvl(adjustamt);
        this.taxChanged = taxChanged;
        this.amountChanged = amountChanged;
        this.priceTaxTotalChanged = priceTaxTotalChanged;
        this.adjustamtChanged = adjustamtChanged;
        this.keepPriceTaxTotal = keepPriceTaxTotal;
        this.isTax = isTax;
    }

    @Override
    public void calculate() {
        // Branch order sets priority: an edited or kept total beats tax and amount edits. Example:
        // total 113, tax 13, adjustment 0.5 gives amount 99.5.
        if (priceTaxTotalChanged || keepPriceTaxTotal || (isTax && (taxChanged || adjustamtChanged))) {
            amount = pricetaxtotal.subtract(tax).subtract(adjustamt);
        } else if (isTax && amountChanged) {
            tax = pricetaxtotal.subtract(amount).subtract(adjustamt);
        } else {
            // With tax excluded, an edit to the tax or adjustment also lands here and moves the
            // total.
            pricetaxtotal = amount.add(tax).add(adjustamt);
        }
    }
}
