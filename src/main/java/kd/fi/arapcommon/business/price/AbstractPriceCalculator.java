/*
 * Holds the shared state of a price calculation: the inputs (tax-inclusive flag, quantity, unit
 * prices, tax rate, discount mode and rate) and the results (discount, tax, amount, price-tax
 * total, adjustment), plus a currency precision. Subclasses fill the protected fields in
 * calculate(), which comes from IPriceCalculate, and callers read them through the getters.
 * Because the fields are protected, same-package code such as PriceLocalCalculator reads them
 * directly instead of going through the getters.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 计价要素的抽象类定义
 */
@SdkDeprecated
public abstract class AbstractPriceCalculator implements IPriceCalculate {

    /**常量数字类*/
    public static final BigDecimal ONE = new BigDecimal("1");
    /**
     * ONE and ONE_HUNDRED are public for subclasses and callers; the code of this class itself
     * uses neither.
     */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
    /**折扣模式常量定义*/
    public static final String DISCOUNTMODE_NULL = "NULL";
    public static final String DISCOUNTMODE_PERCENT = "PERCENT";
    public static final String DISCOUNTMODE_PERUNIT ="PERUNIT";
    public static final String DISCOUNTMODE_TOTAl = "TOTAL";

	/**是否含税*/
	protected boolean isTax;
    /**数量*/
    protected BigDecimal quantity;
    /**无税-单价*/
    protected BigDecimal unitprice;
    /**含税-单价*/
    protected BigDecimal taxunitprice;
    /**税率*/
    protected BigDecimal taxrate;

    /**折扣模式：NULL-无折扣，PERCENT-折扣率方式，PERUNIT-单位折扣方式，TOTAL-整单折扣方式*/
    protected String discountmode;
    /**折扣率*/
    protected BigDecimal discountrate;
    /**实际单价*/
    protected BigDecimal actunitprice;
    /**实际含税单价*/
    protected BigDecimal acttaxunitprice;

    /**折扣额*/
    protected BigDecimal discountamount;
    /**税额*/
    protected BigDecimal tax;
    /**无税金额*/
    protected BigDecimal amount;
    /**价税合计*/
    protected BigDecimal pricetaxtotal;
    /**调整金额*/
    protected BigDecimal adjustamt;

    /**基础货币精度*/
    protected int currencyPrecision;

    /**是否含税*/
    public boolean isTax() {
        return isTax;
    }
    /**数量*/
    public BigDecimal getQuantity() {
        return quantity;
    }
    /**单价*/
    public BigDecimal getUnitprice() {
        return unitprice;
    }
    /**含税单价*/
    public BigDecimal getTaxunitprice() {
        return taxunitprice;
    }
    /**税率*/
    public BigDecimal getTaxrate() {
        return taxrate;
    }
    /**折扣模式*/
    public String getDiscountmode() {
        return discountmode;
    }
    /**折扣率*/
    public BigDecimal getDiscountrate() {
        return discountrate;
    }
    /**实际单价*/
    public BigDecimal getActunitprice() {
        return actunitprice;
    }
    /**实际含税单价*/
    public BigDecimal getActtaxunitprice() {
        return acttaxunitprice;
    }
    /**折扣额*/
    public BigDecimal getDiscountamount() {
        return discountamount;
    }
    /**税额*/
    public BigDecimal getTax() {
        return tax;
    }
    /**不含税金额*/
    public BigDecimal getAmount() {
        return amount;
    }
    /**价税合计*/
    public BigDecimal getPricetaxtotal() {
        return pricetaxtotal;
    }
    /**调整金额*/
    public BigDecimal getAdjustamt() {
        return adjustamt;
    }
    /**基础货币精度*/
    public int getCurrencyPrecision() {
        return currencyPrecision;
    }

    /**
     * Only tax, amount and price-tax total have public setters; every other field changes only
     * through subclass or same-package code.
     */
    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    public void setPricetaxtotal(BigDecimal pricetaxtotal) {
        this.pricetaxtotal = pricetaxtotal;
    }

    @Override
    public String toString() {
        // Lists ten of the fields and omits tax rate, the actual unit prices, the adjustment and
        // the precision.
        StringBuilder str = new StringBuilder();

        str.append("includeTax = ").append(this.isTax).append(", ");
        str.append("unitPrice = ").append(this.unitprice).append(", ");
        str.append("taxunitprice = ").append(this.taxunitprice).append(", ");
        str.append("quantity = ").append(this.quantity).append(", ");
        str.append("discountmode = ").append(this.discountmode).append(", ");
        str.append("discountrate = ").append(this.discountrate).append(", ");
        str.append("amount = ").append(this.amount).append(", ");
        str.append("tax = ").append(this.tax).append(", ");
        str.append("pricetaxtotal = ").append(this.pricetaxtotal).append(", ");
        str.append("discountamount = ").append(this.discountamount).append(", ");

        // The text ends with a trailing ", ", so PriceLocalCalculator.toString can append its
        // local-currency values straight after it.
        return str.toString();
    }

    {
        // The instance initializer runs inside the super() call of every subclass constructor,
        // before the subclass's own initializers and constructor body. The values set here are
        // therefore what any field keeps if a subclass never assigns it.
        this.isTax = true;
        this.quantity = BigDecimal.ZERO;
        this.unitprice = BigDecimal.ZERO;
        this.taxunitprice = BigDecimal.ZERO;
        this.taxrate = BigDecimal.ZERO;

        // Discount mode starts as NULL, meaning no discount, and nothing here checks that
        // discountmode later holds one of the four mode constants.
        this.discountmode = AbstractPriceCalculator.DISCOUNTMODE_NULL;
        this.discountrate = BigDecimal.ZERO;
        this.actunitprice = BigDecimal.ZERO;
        this.acttaxunitprice = BigDecimal.ZERO;
        this.discountamount = BigDecimal.ZERO;

        this.tax = BigDecimal.ZERO;
        this.amount = BigDecimal.ZERO;
        this.pricetaxtotal = BigDecimal.ZERO;
        this.adjustamt = BigDecimal.ZERO;
        // Default of two decimal places. It is stored for subclasses and getCurrencyPrecision, and
        // no rounding in this class uses it.
        this.currencyPrecision = 2;
    }

}
