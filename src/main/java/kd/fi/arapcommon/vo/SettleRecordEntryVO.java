/*
 * Holds one line of a settlement (核销) record as a serializable bean. It carries the document
 * identity (bill, entry and type), the counterparty and currency, and the amount before and in
 * this settlement in original and local currency. It also holds exchange data and optional
 * material or expense references. Every method only reads or writes its own field, with no checks,
 * defaults or derived values, so whoever fills the object decides whether the fields agree.
 * Instances are collected in the entrys list of SettleRecordVO, and only extFields is left out of
 * Java serialization.
 */
package kd.fi.arapcommon.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/***
 * 核销记录明细VO对象
 *
 */
public class SettleRecordEntryVO implements Serializable {

    /**
     * 序列化版本
     */
    private static final long serialVersionUID = -2147285753543565653L;

    /**
     * Protected fields can be read and written directly by subclasses and by code in the same
     * package, without going through the setters.
     */
    protected Date billDate; // 单据日期

    protected String billNum; // 单据编号

    protected String billType;// 单据类型

    protected String asstActType;// 往来单位类型

    /**
     * Primitive long ids such as this one read as 0 rather than null when never set, so 0 is the
     * only sign of an unset id.
     */
    protected long asstActId; // 往来单位

    protected String asstAct;// 往来单位

    protected String description; // 摘要

    protected long currencyId; // 币种

    /**
     * BigDecimal amounts stay null until set, so arithmetic on them without a null check throws
     * NullPointerException.
     */
    protected BigDecimal payableAmt;  // 应收/应付金额/原币


    protected BigDecimal settleAmt; // 本次核销金额/原币

    /**
     * These optional references are primitive longs, so an absent material or expense item reads
     * as 0.
     */
    protected long materialId; // 物料(非必填)
    protected long expenseItemId; // 费用项目(非必填)
    protected long billId; //单据ID
    protected long billEntryId; //分录ID
    
    protected BigDecimal swapPL; // 汇兑损益（本币的市价跟账面价之间差额）
    protected String quotation; // 标价方式
    protected BigDecimal exchangeRate; //汇率（本次核销使用的汇率）
    protected BigDecimal localSettleAmt; //本次核销金额（本位币）

    protected String settleType; // 核销类型
    /**
     * From here down the fields are private and can be reached only through their accessors.
     */
    private Date planDueDate;
    private int settleEntry;

    private String billEntity;


    /**
     * Boxed Integer, so precision and basePrecision stay null until set, and unboxing either into
     * an int before that throws NullPointerException.
     */
    private Integer precision;

    private Integer basePrecision;
    /**
     * 核销信息，不参与序列化
     */
    private transient Map<String, Object> extFields;


    /**
     * 核销明细自动核销类型
     */
    private String autoSettleType;

    /**
     * Returns the stored map itself rather than a copy, so changes made through it are seen by
     * every holder of this object. Because the field is transient, it is null again after Java
     * deserialization.
     */
    public Map<String, Object> getExtFields() {
        return extFields;
    }

    /**
     * Stores the given reference as is, and null is accepted.
     */
    public void setExtFields(Map<String, Object> extFields) {
        this.extFields = extFields;
    }

    /**
     * 支出性质 ，来自单据行的 单据行上的支出用途类型（固定资产、物料等）
     */
    private String payPropertyType;
    /**
     * 固定资产/物料/默认费用 等
     */
    private long payPropertyField;

    public String getPayPropertyType() {
        return payPropertyType;
    }

    public void setPayPropertyType(String payPropertyType) {
        this.payPropertyType = payPropertyType;
    }

    public long getPayPropertyField() {
        return payPropertyField;
    }

    public void setPayPropertyField(long payPropertyField) {
        this.payPropertyField = payPropertyField;
    }

    public Date getBillDate() {
        return billDate;
    }

    /**
     * The SdkDeprecated mark on this and other accessors changes nothing in the bodies, which
     * still just read or write the field like the unmarked ones.
     */
    @SdkDeprecated
    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    @SdkDeprecated
    public String getBillNum() {
        return billNum;
    }

    @SdkDeprecated
    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getAsstActType() {
        return asstActType;
    }

    @SdkDeprecated
    public void setAsstActType(String asstActType) {
        this.asstActType = asstActType;
    }

    public String getAsstAct() {
        return asstAct;
    }

    public void setAsstAct(String asstAct) {
        this.asstAct = asstAct;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @SdkDeprecated
    public BigDecimal getSettleAmt() {
        return settleAmt;
    }

    @SdkDeprecated
    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    @SdkDeprecated
    public long getBillId() {
        return billId;
    }

    @SdkDeprecated
    public void setBillId(long billId) {
        this.billId = billId;
    }

    @SdkDeprecated
    public long getBillEntryId() {
        return billEntryId;
    }

    @SdkDeprecated
    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    @SdkDeprecated
    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getPayableAmt() {
        return payableAmt;
    }

    public void setPayableAmt(BigDecimal payableAmt) {
        this.payableAmt = payableAmt;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getExpenseItemId() {
        return expenseItemId;
    }

    public void setExpenseItemId(long expenseItemId) {
        this.expenseItemId = expenseItemId;
    }

    public BigDecimal getSwapPL() {
        return swapPL;
    }

    public void setSwapPL(BigDecimal swapPL) {
        this.swapPL = swapPL;
    }

    public String getQuotation() {
        return quotation;
    }

    public void setQuotation(String quotation) {
        this.quotation = quotation;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getLocalSettleAmt() {
        return localSettleAmt;
    }

    public void setLocalSettleAmt(BigDecimal localSettleAmt) {
        this.localSettleAmt = localSettleAmt;
    }

    public long getAsstActId() {
        return asstActId;
    }

    @SdkDeprecated
    public void setAsstActId(long asstActId) {
        this.asstActId = asstActId;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public int getSettleEntry() {
        return settleEntry;
    }

    @SdkDeprecated
    public void setSettleEntry(int settleEntry) {
        this.settleEntry = settleEntry;
    }


    public Date getPlanDueDate() {
        return planDueDate;
    }

    public void setPlanDueDate(Date planDueDate) {
        this.planDueDate = planDueDate;
    }

    @SdkDeprecated
    public String getBillEntity() {
        return billEntity;
    }

    @SdkDeprecated
    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public String getAutoSettleType() {
        return autoSettleType;
    }

    public void setAutoSettleType(String autoSettleType) {
        this.autoSettleType = autoSettleType;
    }

    /**
     * Prints only the bill number, settlement amount, bill and entry ids, swapPL, exchange rate
     * and local amount. A fresh instance gives "SettleRecordEntryVO [billNum=null, settleAmt=null,
     * billId=0, billEntryId=0, swapPL=null, exchangeRate=null, localSettleAmt=null]", and
     * currency, counterparty and extFields never appear.
     */
    @Override
    public String toString() {
        return "SettleRecordEntryVO [billNum=" + billNum + ", settleAmt=" + settleAmt + ", billId=" + billId
                + ", billEntryId=" + billEntryId + ", swapPL=" + swapPL + ", exchangeRate=" + exchangeRate + ", localSettleAmt=" + localSettleAmt + "]";
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getBasePrecision() {
        return basePrecision;
    }

    public void setBasePrecision(Integer basePrecision) {
        this.basePrecision = basePrecision;
    }
}
