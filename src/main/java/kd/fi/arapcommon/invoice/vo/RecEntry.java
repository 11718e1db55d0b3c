/*
 * Describes one invoice line: goods and material codes, specification, unit and quantity, price
 * and amounts, tax rate and tax flags, discount data, and the source item link. Every field is set
 * and read without any calculation, so nothing keeps amount, tax, price and quantity consistent
 * with each other. clone gives a field-by-field copy of a line.
 */
package kd.fi.arapcommon.invoice.vo;

import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

public class RecEntry implements Cloneable {

    private String specModel;
    /**
     * zeroTaxRateFlag, vatException and taxFlag are separate codes stored as Strings. No rule here
     * keeps them in agreement with each other or with taxRate.
     */
    private String zeroTaxRateFlag; // 是否优惠税率（0-否、1-是）
    /**
     * Nothing derives taxAmount from detailAmount and taxRate; each is stored as set, so changing
     * one line value means setting the related ones too.
     */
    private BigDecimal taxAmount; // 税额小计
    private BigDecimal taxRate; // 税率
    private String goodsCode; // 商品编码
    private BigDecimal unitPrice; // 单价
    private String unit; // 单位
    private BigDecimal detailAmount;
    private String discountType;
    private String discountMode;
    /**
     * discountType, discountMode and discountAmount are separate values. This class applies no
     * discount to the price or amounts and does not check the mode code.
     */
    private BigDecimal discountAmount;
    private String material; // 物料号码(物料主文件.物料号码)
    private String materialVersion; // 物料版本号(物料主文件.物料版本号)
    private String expenseItem;
    /**
     * The conversion coefficient is stored as given, and zero or null are accepted. No quantity or
     * price is converted with it here.
     */
    private BigDecimal unitcoefficient;
    /**
     * Compare BigDecimal values such as this one with compareTo rather than equals, because equals
     * also compares scale: new BigDecimal("2.50").equals(new BigDecimal("2.5")) is false, while
     * compareTo returns 0.
     */
    private BigDecimal num;
    private String preferentialPolicy; // 是否使用优惠政策
    private String vatException; // 免税、不征增值税、零税率标志
    private String taxFlag;
    /**
     * A free-form link to the source item. Nothing here checks that it is unique across entries,
     * so duplicate IDs in one list are kept as they are.
     */
    private String itemID; // 关联明细来源项ID
    private String itemRemark; // 明细项备注
    /**
     * Stored without being subtracted from any other amount in this class.
     */
    private BigDecimal deduction;

    /**
     * Relies on Object.clone, which copies each field reference. Every field is an immutable
     * String or BigDecimal, so after cloning, a setter called on the copy or the original changes
     * only that object. Because the class implements Cloneable, super.clone does not throw here,
     * but callers still have to handle the declared checked exception.
     */
    @Override
    @SdkDeprecated
    public RecEntry clone() throws CloneNotSupportedException {
        return (RecEntry) super.clone();
    }

    public String getSpecModel() {
        return specModel;
    }

    // @desc 规格型号
    @SdkDeprecated
    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getZeroTaxRateFlag() {
        return zeroTaxRateFlag;
    }

    // @desc 是否优惠税率(zeroTaxRateFlag)是否优惠税率（0-否、1-是）
    @SdkDeprecated
    public void setZeroTaxRateFlag(String zeroTaxRateFlag) {
        this.zeroTaxRateFlag = zeroTaxRateFlag;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    // @desc 税额小计taxAmount
    @SdkDeprecated
    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    // @desc 税率(taxRate)
    @SdkDeprecated
    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    // @desc 商品编码(goodsCode)
    @SdkDeprecated
    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    // @desc 单价 unitPrice
    @SdkDeprecated
    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUnit() {
        return unit;
    }

    // @desc 单位
    @SdkDeprecated
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @SdkDeprecated
    public BigDecimal getDetailAmount() {
        return detailAmount;
    }

    // @desc 金额小计detailAmount
    @SdkDeprecated
    public void setDetailAmount(BigDecimal detailAmount) {
        this.detailAmount = detailAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    @SdkDeprecated
    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountMode() {
        return discountMode;
    }

    // @desc 折扣方式(discountMode，0-明扣、1-暗扣)
    public void setDiscountMode(String discountMode) {
        this.discountMode = discountMode;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    // @desc 折扣金额 discountAmount
    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getMaterial() {
        return material;
    }

    // @desc 物料号码(物料主文件.物料号码)
    @SdkDeprecated
    public void setMaterial(String material) {
        this.material = material;
    }

    public String getMaterialVersion() {
        return materialVersion;
    }

    // @desc 物料版本号(物料主文件.物料版本号)
    public void setMaterialVersion(String materialVersion) {
        this.materialVersion = materialVersion;
    }

    public String getExpenseItem() {
        return expenseItem;
    }

    // @desc 映射费用项目
    @SdkDeprecated
    public void setExpenseItem(String expenseItem) {
        this.expenseItem = expenseItem;
    }

    public BigDecimal getUnitcoefficient() {
        return unitcoefficient;
    }

    // @desc 单位转换系数(物料主文件.单位转换系数)
    public void setUnitcoefficient(BigDecimal unitcoefficient) {
        this.unitcoefficient = unitcoefficient;
    }

    @SdkDeprecated
    public BigDecimal getNum() {
        return num;
    }

    // @desc 数量 num
    @SdkDeprecated
    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public String getPreferentialPolicy() {
        return preferentialPolicy;
    }

    // @desc 是否使用优惠政策preferentialPolicy
    @SdkDeprecated
    public void setPreferentialPolicy(String preferentialPolicy) {
        this.preferentialPolicy = preferentialPolicy;
    }

    public String getVatException() {
        return vatException;
    }

    // @desc 免税、不征增值税、零税率标志 VATException
    @SdkDeprecated
    public void setVatException(String vatException) {
        this.vatException = vatException;
    }

    public String getTaxFlag() {
        return taxFlag;
    }

    // @desc 含税标志taxFlag(0-不含税、1-含税、2-免税)
    @SdkDeprecated
    public void setTaxFlag(String taxFlag) {
        this.taxFlag = taxFlag;
    }

    public String getItemID() {
        return itemID;
    }

    // 关联明细来源项ID
    @SdkDeprecated
    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemRemark() {
        return itemRemark;
    }

    // 明细项备注
    public void setItemRemark(String itemRemark) {
        this.itemRemark = itemRemark;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    // 扣除额
    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }
}
