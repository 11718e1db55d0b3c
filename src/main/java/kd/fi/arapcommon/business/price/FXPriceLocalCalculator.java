package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.sdk.annotation.SdkDeprecated;

/**
 * <pre>
 *  计价要素价税合计的本位币金额计算器
 *  报价方式为0时：本位币金额 = 原币金额 * 汇率；为1时：本位币金额 = 原币金额 / 汇率
 *  含税：价税合计、税额、调整金额 按会计币精度四舍五入折算，金额 = 价税合计 - 税额 - 调整金额
 *  未含税：税额、金额、调整金额 按会计币精度四舍五入折算，价税合计 = 金额 + 税额 + 调整金额
 *  其他金额：折扣额不为零时同样折算
 * </pre>
 */
@SdkDeprecated
public class FXPriceLocalCalculator extends AbstractPriceCalculator {
    /**金额（本位币）*/
    private BigDecimal amountLocal;
    /**税额（本位币）*/
    private BigDecimal taxLocal;
    /**价税合计（本位币）*/
    private BigDecimal priceTaxTotalLocal;
    /**调整金额（本位币）*/
    private BigDecimal adjustamtlocal;

    /**折扣额（本位币）*/
    private BigDecimal discountamountLocal;
    /**汇率*/
    private  BigDecimal exchangeRate;
    /**报价方式：0-乘以汇率，1-除以汇率*/
    private  String quotation;
    /**会计币金额精度*/
    private int localCurrencyPrecison;

    {
        // This initializer runs before any constructor body, so fields a constructor does not
        // assign keep zero; quotation defaults to "0" (multiply by the rate).
        this.quotation = "0";
        this.amountLocal = BigDecimal.ZERO;
        this.taxLocal = BigDecimal.ZERO;
        this.priceTaxTotalLocal = BigDecimal.ZERO;
        this.adjustamtlocal = BigDecimal.ZERO;
        this.discountamountLocal = BigDecimal.ZERO;
        this.exchangeRate = BigDecimal.ZERO;
        this.localCurrencyPrecison = 2;
    }

    public FXPriceLocalCalculator() {
        super();
    }

    /**
     * 构造器
     *
     * @param fxCalculator        计价要素价税合计的外币计算器
     * @param exchangeRate        汇率
     * @param localCurrencyPrecison 会计币精度
     */
    @Deprecated
    public FXPriceLocalCalculator(FxCalculator fxCalculator, BigDecimal exchangeRate, int localCurrencyPrecison) {
        // 先计算外币金额，再取其结果作为折算基础
        fxCalculator.calculate();
        // These values are read only after fxCalculator.calculate() has run, so they are the
        // computed original-currency results, not the raw inputs.
        this.isTax = fxCalculator.isTax();
        // The field is read directly rather than through getTax(), because this class's setter and
        // getter share the name tax with the inherited field.
        this.tax   = fxCalculator.tax;
        this.amount = fxCalculator.getAmount();
        this.pricetaxtotal = fxCalculator.getPricetaxtotal();
        this.adjustamt = fxCalculator.getAdjustamt();
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
    }

    /**
     * 构造器
     *
     * @param isTax                 含税标志（含税：true;未含税:false）
     * @param tax                   税额
     * @param amount                金额
     * @param discountamount        折扣额
     * @param exchangeRate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param adjustamt             调整额
     */
    @Deprecated
    public FXPriceLocalCalculator(boolean isTax, BigDecimal tax,
                                  BigDecimal amount,
                                  BigDecimal discountamount,
                                  BigDecimal exchangeRate,
                                  int localCurrencyPrecison,
                                  BigDecimal adjustamt) {
        this.isTax = isTax;
        this.tax = tax;
        this.amount = amount;
        this.discountamount = discountamount;
        // The total is tax + amount + adjustment. For example, 13 + 100 + 0.50 gives 113.50, and
        // that is the figure converted when tax is included.
        this.pricetaxtotal = tax.add(amount).add(adjustamt);
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
        this.adjustamt = adjustamt;
    }

    /**
     * 构造器
     *
     * @param isTax                 含税标志（含税：true;未含税:false）
     * @param tax                   税额
     * @param amount                金额
     * @param discountamount        折扣额
     * @param exchangeRate          汇率
     * @param localCurrencyPrecison 会计币精度
     */
    @Deprecated
    public FXPriceLocalCalculator(boolean isTax, BigDecimal tax,
                                  BigDecimal amount,
                                  BigDecimal discountamount,
                                  BigDecimal exchangeRate,
                                  int localCurrencyPrecison) {
        this.isTax = isTax;
        this.tax = tax;
        this.amount = amount;
        this.discountamount = discountamount;
        // This constructor leaves adjustamt at its initializer value of zero, so the total is just
        // tax + amount.
        this.pricetaxtotal = tax.add(amount);
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
    }

    /**
     * 构造器
     *
     * @param isTax                 含税标志（含税：true;未含税:false）
     * @param tax                   税额
     * @param amount                金额
     * @param exchangeRate          汇率
     * @param localCurrencyPrecison 会计币精度
     */
    @Deprecated
    public FXPriceLocalCalculator(boolean isTax, BigDecimal tax,
                                  BigDecimal amount,
                                  BigDecimal exchangeRate,
                                  int localCurrencyPrecison) {
        // discountamount stays zero here, so calculate() skips the discount conversion for
        // calculators built this way.
        this.isTax = isTax;
        this.tax = tax;
        this.amount = amount;
        // quotation is never set by this or the other @Deprecated constructors, so it keeps the
        // initializer default of "0" and calculate() multiplies by the rate.
        this.pricetaxtotal = tax.add(amount);
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
    }

    /**
     * 构造器
     *
     * @param isTax                 含税标志（含税：true;未含税:false）
     * @param tax                   税额
     * @param amount                金额
     * @param discountamount        折扣额
     * @param exchangeRate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param adjustamt             调整金额
     * @param quotation             报价方式
     */
    public FXPriceLocalCalculator(boolean isTax, BigDecimal tax,
                                  BigDecimal amount,
                                  BigDecimal discountamount,
                                  BigDecimal exchangeRate,
                                  int localCurrencyPrecison,
                                  BigDecimal adjustamt, String quotation) {
        this.isTax = isTax;
        this.tax = tax;
        this.amount = amount;
        this.discountamount = discountamount;
        this.pricetaxtotal = tax.add(amount).add(adjustamt);
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
        this.adjustamt = adjustamt;
        this.quotation = quotation;
    }

    /**
     * @param fxCalculator          计价要素价税合计的外币计算器
     * @param exchangeRate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param quotation             报价方式
     */
    public FXPriceLocalCalculator(FxCalculator fxCalculator, BigDecimal exchangeRate, int localCurrencyPrecison, String quotation) {
        // 先计算外币金额，再取其结果作为折算基础
        fxCalculator.calculate();
        this.isTax = fxCalculator.isTax();
        this.tax = fxCalculator.tax;
        this.amount = fxCalculator.getAmount();
        this.pricetaxtotal = fxCalculator.getPricetaxtotal();
        this.adjustamt = fxCalculator.getAdjustamt();
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
        this.quotation = quotation;
    }

    /**
     * @param isTax                 含税标志（含税：true;未含税:false）
     * @param tax                   税额
     * @param amount                金额
     * @param discountamount        折扣额
     * @param exchangeRate          汇率
     * @param localCurrencyPrecison 会计币精度
     * @param quotation             报价方式
     */
    public FXPriceLocalCalculator(boolean isTax, BigDecimal tax,
                                  BigDecimal amount,
                                  BigDecimal discountamount,
                                  BigDecimal exchangeRate,
                                  int localCurrencyPrecison, String quotation) {
        this.isTax = isTax;
        this.tax = tax;
        this.amount = amount;
        this.discountamount = discountamount;
        this.pricetaxtotal = tax.add(amount);
        this.exchangeRate = exchangeRate;
        this.localCurrencyPrecison = localCurrencyPrecison;
        this.quotation = quotation;
    }

    @Override
    @SdkDeprecated
    public void calculate() {
        // With tax included, the total, tax and adjustment are each rounded on their own, and the
        // amount is derived from them. This keeps total = amount + tax + adjustment exact in local
        // currency.
        if (this.isTax) { //含税
            // "0" means multiply by the rate, "1" means divide by it. Any other value, including
            // null, leaves the local fields at their previous values, zero on first run.
            if("0".equals(quotation)) {//乘以汇率
                priceTaxTotalLocal = pricetaxtotal.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                taxLocal = tax.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = adjustamt.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
            }else if ("1".equals(quotation)){//除以汇率
                // divide is given a scale and HALF_UP, so a non-terminating quotient rounds
                // instead of throwing. A zero rate still throws ArithmeticException.
                priceTaxTotalLocal = pricetaxtotal.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
                taxLocal = tax.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = adjustamt.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
            }
            // Example with a rate of 7.1234 and precision 2: a total of 113.00 gives 804.94, a tax
            // of 13.00 gives 92.60, and the amount is 804.94 − 92.60 = 712.34, instead of rounding
            // 100 × 7.1234 on its own.
            amountLocal = priceTaxTotalLocal.subtract(taxLocal).subtract(adjustamtlocal).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
        } else { //未含税
            if("0".equals(quotation)) {//乘以汇率
                taxLocal = tax.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                amountLocal =  amount.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = adjustamt.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
            }else if ("1".equals(quotation)){//除以汇率
                taxLocal = tax.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
                amountLocal =  amount.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
                adjustamtlocal = adjustamt.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
            }
            // With tax excluded, the derivation is reversed: the amount and tax are converted, and
            // the total is their sum plus the adjustment, so it absorbs any rounding difference.
            priceTaxTotalLocal = amountLocal.add(taxLocal).add(adjustamtlocal).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
        }

        // The discount is converted only when it is non-zero; otherwise discountamountLocal keeps
        // its earlier value. A null discountamount throws a NullPointerException here.
        if (discountamount.compareTo(BigDecimal.ZERO) != 0) {
            if("0".equals(quotation)) {//乘以汇率
                discountamountLocal = discountamount.multiply(exchangeRate).setScale(localCurrencyPrecison, RoundingMode.HALF_UP);
            }else if ("1".equals(quotation)){//除以汇率
                discountamountLocal = discountamount.divide(exchangeRate, localCurrencyPrecison, RoundingMode.HALF_UP);
            }
        }
    }

    /**
     * 金额(在含税的时候，根据精度取舍后相减而得)
     */
    @SdkDeprecated
    public BigDecimal getAmountLocal() {
        // This value is read only after calculate(); before that it is zero.
        return amountLocal;
    }

    /**税额（本位币）*/
    public BigDecimal getTaxLocal() {
        return taxLocal;
    }

    /**
     * 价税合计（本位币）
     */
    @SdkDeprecated
    public BigDecimal getPriceTaxTotalLocal() {
        return priceTaxTotalLocal;
    }

    /**折扣额（本位币）*/
    public BigDecimal getDiscountamountLocal() {
        return discountamountLocal;
    }

    /**调整金额（本位币）*/
    public BigDecimal getAdjustamtlocal() {
        return adjustamtlocal;
    }
}
