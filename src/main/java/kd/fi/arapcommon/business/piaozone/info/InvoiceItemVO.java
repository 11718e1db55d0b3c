/*
 * A serializable value object for one invoice line. It holds a sequence number, goods code, name,
 * specification and unit as strings, and price, quantity, tax rate, tax, amount and discount as
 * BigDecimal. Fields are only stored and read back through plain accessors. No method computes one
 * value from another.
 */
package kd.fi.arapcommon.business.piaozone.info;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

public class InvoiceItemVO implements Serializable {

    /**
     * Fixed so that serialized line items keep the same class version id even when members change.
     */
    private static final long serialVersionUID = 5202465323603586224L;

    /**
     * Primitive int, so it reads 0 until set, while every BigDecimal and String field reads null.
     */
    private int seq;

    private String goodsCode;

    private String goodsName;

    private String specModel;

    private String unit;

    /**
     * No link between price, quantity, amount, rate and tax is kept here: setting num to 2 and
     * unitPrice to 10 leaves detailAmount unchanged, so callers must keep them consistent.
     */
    private BigDecimal unitPrice;

    private BigDecimal num;

    private BigDecimal taxRate;

    private BigDecimal taxAmount;

    private BigDecimal detailAmount;

    /**
     * Stored as any string, with no check against discountAmt.
     */
    private String discountType;

    private BigDecimal discountAmt;

    /**
     * 获取折扣金额
     *
     * @return java.math.BigDecimal
     */
    @SdkDeprecated
    public BigDecimal getDiscountAmt() {
        return discountAmt;
    }

    /**
     * 设置折扣金额
     */
    @SdkDeprecated
    public void setDiscountAmt(BigDecimal discountAmt) {
        this.discountAmt = discountAmt;
    }

    @SdkDeprecated
    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    @SdkDeprecated
    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    @SdkDeprecated
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    @SdkDeprecated
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @SdkDeprecated
    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    @SdkDeprecated
    public BigDecimal getDetailAmount() {
        return detailAmount;
    }

    /**
     * 设置明细金额
     */
    @SdkDeprecated
    public void setDetailAmount(BigDecimal detailAmount) {
        this.detailAmount = detailAmount;
    }

    @SdkDeprecated
    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    @SdkDeprecated
    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    @SdkDeprecated
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    /**
     * 设置明细税额
     */
    @SdkDeprecated
    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    @SdkDeprecated
    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    @SdkDeprecated
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
