/*
 * Converts the figures of an original-currency price calculator into local currency. A constructor
 * stores the calculator, the exchange rate, the local precision, a re-run flag and the quotation
 * mode through initialize(). calculate() then optionally re-runs the wrapped calculator, converts
 * its figures with the rate and rounds each one to the local precision with HALF_UP. The wrapped
 * calculator is held by reference: original-currency getters read its fields live, while local
 * results sit in this object's own fields. One of amount or price-tax total is derived from the
 * other converted values, so that in local currency the total equals amount plus tax plus
 * adjustment.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.sdk.annotation.SdkDeprecated;

/**
 * <pre>
 *  计价要素价税合计折算至本位币计算器
 *
 *  报价方式为1时：本位币金额 = 原币金额 / 汇率；否则：本位币金额 = 原币金额 * 汇率
 *  各金额按会计币精度四舍五入
 *
 *  <code>
 *   含税：价税合计、税额、调整金额、折扣额 折算，金额 = 价税合计 - 税额 - 调整金额
 *   未含税：税额、金额、调整金额、折扣额 折算，价税合计 = 金额 + 税额 + 调整金额
 *  </code>
 * </pre>
 */
@SdkDeprecated
public class PriceLocalCalculator implements IPriceCalculate {
    /**原币计价计算器*/
    private AbstractPriceCalculator calculator;

    /**折扣额（本位币）*/
    private BigDecimal discountamountlocal;
    /**金额（本位币）*/
    private BigDecimal amountlocal;
    /**税额（本位币）*/
    private BigDecimal taxlocal;
    /**价税合计（本位币）*/
    private BigDecimal pricetaxtotallocal;
    /**调整金额（本位币）*/
    private BigDecimal adjustamtlocal;

    /**会计币金额精度*/
    private int localCurrencyPrecison;
    /**汇率（用于原币和会计币的折算）*/
    private BigDecimal exchangerate;
    /**是否需要计算原币部分*/
    private boolean isCalculate;
    /**报价方式：1-除以汇率，其他-乘以汇率*/
    private String quotation;

    {
        // With the no-arg constructor the calculator stays null, and there is no setter for it.
        // calculate(), toString() and the delegating getters all dereference it.
        this.calculator = null;

        this.discountamountlocal = BigDecimal.ZERO;
        this.amountlocal = BigDecimal.ZERO;
        this.taxlocal = BigDecimal.ZERO;
        this.pricetaxtotallocal = BigDecimal.ZERO;
        this.adjustamtlocal = BigDecimal.ZERO;

        // Rate and precision are placeholders here. isCalculate and quotation keep Java defaults
        // (false, null), and a null quotation takes the multiply branch in calculate().
        this.exchangerate = BigDecimal.ZERO;
        this.localCurrencyPrecison = 0;

    }

    public PriceLocalCalculator() {
        super();
    }

    /**
     * 构造器
     *
     * @param calculator            计价要素的外币计算器
     * @param exchangerate          汇率
     * @param localCurrencyPrecison 会计币精度
     */
    @Deprecated
    public PriceLocalCalculator(IPriceCalculate calculator,
                                BigDecimal exchangerate,
                                int localCurrencyPrecison) {
        // Re-runs the wrapped calculator and uses quotation "0", which multiplies by the rate.
        initialize(calculator, exchangerate, localCurrencyPrecison, true, "0");
    }

    /**
     * 构造器
     *
     * @param calculator            计价要素的外币计算器
     * @param exchangerate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param isCalculate           是否需要计算原币的各个金额
     */
    @Deprecated
    public PriceLocalCalculator(IPriceCalculate calculator,
                                BigDecimal exchangerate,
                                int localCurrencyPrecison,
                                boolean isCalculate) {
        // Quotation "0" multiplies by the rate; whether the wrapped calculator is re-run comes
        // from isCalculate.
        initialize(calculator, exchangerate, localCurrencyPrecison, isCalculate, "0");
    }

    /**
     * 构造器
     *
     * @param calculator            计价要素的外币计算器
     * @param exchangerate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param quotation             报价方式：1-除以汇率，其他-乘以汇率
     */
    public PriceLocalCalculator(IPriceCalculate calculator,
                                BigDecimal exchangerate,
                                int localCurrencyPrecison, String quotation) {
        // Sets isCalculate to true, so calculate() re-runs the wrapped calculator unless
        // setCalculate(false) is called later.
        initialize(calculator, exchangerate, localCurrencyPrecison, true, quotation);
    }

    /**
     * 构造器
     *
     * @param calculator            计价要素的外币计算器
     * @param exchangerate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param isCalculate           是否需要计算原币的各个金额
     * @param quotation             报价方式：1-除以汇率，其他-乘以汇率
     */
    public PriceLocalCalculator(IPriceCalculate calculator,
                                BigDecimal exchangerate,
                                int localCurrencyPrecison,
                                boolean isCalculate, String quotation) {
        initialize(calculator, exchangerate, localCurrencyPrecison, isCalculate, quotation);
    }

    private void initialize(IPriceCalculate calculator,
                            BigDecimal exchangerate,
                            int localCurrencyPrecison,
                            boolean isCalculate, String quotation) {
        // The cast needs an AbstractPriceCalculator subclass. Any other IPriceCalculate
        // implementation fails here with ClassCastException, at construction rather than in
        // calculate().
        this.calculator = (AbstractPriceCalculator) calculator;
        this.exchangerate = exchangerate;
        this.localCurrencyPrecison = localCurrencyPrecison;
        this.isCalculate = isCalculate;
        this.quotation = quotation;
    }

    @Override
    @SdkDeprecated
    public void calculate() {
        // When true, the wrapped calculator recomputes its original-currency figures first. When
        // false, whatever values it already holds are converted, such as results computed earlier
        // or set through its setters.
        if (this.isCalculate) {
            this.calculator.calculate();
        }
        // The tax-inclusive flag of the wrapped calculator decides which figure is derived rather
        // than converted: amount when tax-inclusive, price-tax total otherwise.
        if (calculator.isTax()) {//含税
            // Only the exact string "1" divides; "0", null or any other value goes to the multiply
            // branch. divide with a scale converts and rounds in one step, and a zero exchange
            // rate makes it throw ArithmeticException.
            if ("1".equals(quotation)) {//除以汇率
                pricetaxtotallocal = calculator.getPricetaxtotal().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
                taxlocal = calculator.getTax().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = calculator.getAdjustamt().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
                // Amount is derived so the local figures still add up after rounding. Take total
                // 0.02, tax 0.01, adjustment 0, rate 0.5 and precision 2: total and tax both
                // become 0.01 (0.005 rounds up), so amount is 0.00. Converting the amount 0.01
                // directly would instead give 0.01, and the parts would sum to 0.02.
                amountlocal = pricetaxtotallocal.subtract(taxlocal).subtract(adjustamtlocal).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                // Discount is converted in every branch whatever its value, and it takes no part
                // in the derived sum.
                discountamountlocal = calculator.getDiscountamount().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
            } else {
                // Multiplication keeps the full scale until setScale rounds it. For example,
                // 113.00 × 6.5 = 734.500, which becomes 734.50 at precision 2.
                pricetaxtotallocal = calculator.getPricetaxtotal().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                taxlocal = calculator.getTax().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = calculator.getAdjustamt().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                // Same derivation as the divide branch; the operands are already at the local
                // scale, so the setScale rounds nothing away.
                amountlocal = pricetaxtotallocal.subtract(taxlocal).subtract(adjustamtlocal).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                discountamountlocal = calculator.getDiscountamount().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
            }
        } else {
            // Tax-exclusive: tax, amount and adjustment are converted separately, and the total is
            // their sum.
            if ("1".equals(quotation)) {
                taxlocal = calculator.getTax().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
                amountlocal = calculator.getAmount().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = calculator.getAdjustamt().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
                pricetaxtotallocal = amountlocal.add(taxlocal).add(adjustamtlocal).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                discountamountlocal = calculator.getDiscountamount().divide(this.exchangerate, localCurrencyPrecison, RoundingMode.HALF_UP);
            } else {
                taxlocal = calculator.getTax().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                amountlocal = calculator.getAmount().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = calculator.getAdjustamt().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                // Example: amount 100.00 and tax 13.00 at rate 6.5 give 650.00 + 84.50 + 0.00 =
                // 734.50.
                pricetaxtotallocal = amountlocal.add(taxlocal).add(adjustamtlocal).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                discountamountlocal = calculator.getDiscountamount().multiply(this.exchangerate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
            }
        }
    }

    @Override
    public String toString() {
        // Starts with the wrapped calculator's text, which already ends in ", ", then adds the
        // local figures.
        StringBuilder str = new StringBuilder(calculator.toString());

        str.append("amountlocal = ").append(this.amountlocal).append(", ");
        str.append("taxlocal = ").append(this.taxlocal).append(", ");
        str.append("pricetaxtotallocal = ").append(this.pricetaxtotallocal).append(", ");
        str.append("discountamountlocal = ").append(this.discountamountlocal).append(", ");

        return str.toString();
    }

    /**是否含税*/
    public boolean isTax() {
        // These getters read the wrapped calculator's protected fields directly (same package).
        // They show its current values, including any recomputed by calculate().
        return calculator.isTax;
    }

    /**数量*/
    public BigDecimal getQuantity() {
        return calculator.quantity;
    }

    /**
     * 单价
     */
    @SdkDeprecated
    public BigDecimal getUnitprice() {
        return calculator.unitprice;
    }

    /**
     * 含税单价
     */
    @SdkDeprecated
    public BigDecimal getTaxunitprice() {
        return calculator.taxunitprice;
    }

    /**税率*/
    public BigDecimal getTaxrate() {
        return calculator.taxrate;
    }

    /**折扣模式*/
    public String getDiscountmode() {
        return calculator.discountmode;
    }

    /**折扣率*/
    public BigDecimal getDiscountrate() {
        return calculator.discountrate;
    }

    /**
     * 实际单价
     */
    @SdkDeprecated
    public BigDecimal getActunitprice() {
        return calculator.actunitprice;
    }

    /**
     * 实际含税单价
     */
    @SdkDeprecated
    public BigDecimal getActtaxunitprice() {
        return calculator.acttaxunitprice;
    }

    /**
     * 折扣额（原币）
     */
    @SdkDeprecated
    public BigDecimal getDiscountamount() {
        return calculator.discountamount;
    }

    /**
     * 税额（原币）
     */
    @SdkDeprecated
    public BigDecimal getTax() {
        return calculator.tax;
    }

    /**
     * 金额（原币）
     */
    @SdkDeprecated
    public BigDecimal getAmount() {
        return calculator.amount;
    }

    /**
     * 价税合计（原币）
     */
    @SdkDeprecated
    public BigDecimal getPricetaxtotal() {
        return calculator.pricetaxtotal;
    }

    /**
     * 币种精度
     */
    public int getCurrencyPrecision() {
        // This is the original-currency precision of the wrapped calculator, not the
        // localCurrencyPrecison that calculate() rounds to.
        return calculator.currencyPrecision;
    }

    /**折扣额（本位币）*/
    @SdkDeprecated
    public BigDecimal getDiscountamountlocal() {
        return discountamountlocal;
    }

    /**金额（本位币）*/
    @SdkDeprecated
    public BigDecimal getAmountlocal() {
        return amountlocal;
    }

    /**
     * Manual overrides for local results. The next calculate() overwrites amountlocal, taxlocal
     * and pricetaxtotallocal, and setting one does not recompute the others.
     */
    public void setAmountlocal(BigDecimal amountlocal) {
        this.amountlocal = amountlocal;
    }

    public void setPricetaxtotallocal(BigDecimal pricetaxtotallocal) {
        this.pricetaxtotallocal = pricetaxtotallocal;
    }

    public void setTaxlocal(BigDecimal taxlocal) {
        this.taxlocal = taxlocal;
    }

    /**税额（本位币）*/
    @SdkDeprecated
    public BigDecimal getTaxlocal() {
        return taxlocal;
    }

    /**
     * 价税合计（本位币）
     */
    @SdkDeprecated
    public BigDecimal getPricetaxtotallocal() {
        return pricetaxtotallocal;
    }

    /**
     * 调整金额（原币）
     */
    @SdkDeprecated
    public BigDecimal getAdjustamt() {
        return calculator.adjustamt;
    }

    /**
     * 调整金额（本位币）
     */
    @SdkDeprecated
    public BigDecimal getAdjustamtlocal() {
        return adjustamtlocal;
    }

    /**
     * 本位币精度
     * */
    public int getLocalCurrencyPrecison() {
        return localCurrencyPrecison;
    }

    /**
     * 内部价税合计计算器
     */
    public AbstractPriceCalculator getCalculator() {
        // Returns the same instance passed to the constructor, so changes made through it affect
        // what the next calculate() converts.
        return calculator;
    }

    public boolean isCalculate() {
        return isCalculate;
    }

    /**
     * Setting false makes calculate() convert the wrapped calculator's current values without
     * re-running it.
     */
    public void setCalculate(boolean calculate) {
        isCalculate = calculate;
    }

}
