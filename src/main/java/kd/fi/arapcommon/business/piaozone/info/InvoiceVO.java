/*
 * Carries the data of one invoice between services as a plain Serializable bean: identification,
 * dates, seller and buyer, amounts, check and reimbursement state, image links, line items and
 * extension fields. Nearly every member is a private field with a getter that returns it and a
 * setter that stores the given value as is, with no validation, conversion or copying. The one
 * piece of shared logic is the deduction pair: getCanBeDeduction and getDeductionFlag both return
 * deductionFlag when it is non-empty and otherwise canBeDeduction, so either setter can change
 * what both getters report. Many getters carry the SdkDeprecated annotation while their setters do
 * not.
 */
package kd.fi.arapcommon.business.piaozone.info;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 发票VO
 */
public class InvoiceVO implements Serializable {

    /**
     * Fixed stream identifier for Java serialization; keeping it unchanged lets instances
     * serialized earlier still deserialize after compatible field changes, while changing it makes
     * those older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -106590976924906549L;

    private String invoiceType;  // 发票类型 全电发票, 增值税电子普通发票, 电子专票
    private String serialNo;  // 发票流水号
    private String invoiceCode; // 发票代码
    private String invoiceNo; // 发票号码
    private Date invoiceDate;   // 开票日期
    private String checkCode;   // 校验码
    /**
     * Boxed Long that stays null until set, so unboxing the getter's result into a primitive long
     * throws NullPointerException for an invoice without a currency.
     */
    private Long currencyId; // 币种
    private Date dueDate; // 出票日期
    private String salerName;   //销方名称
    private String salerTaxNo;  //销售方纳税人识别号
    private String salerAddressPhone;   //	销售方地址电话
    private String salerAccount;    //	销售方开户行账号
    private String buyerName;   //	购方名称
    private String buyerTaxNo;  //	购售方纳税人识别号
    private String buyerAddressPhone;   //	购方地址电话
    private String buyerAccount;    //	购方开户行账号
    /**
     * invoiceAmount, invoiceMoney, totalAmount, totalTaxAmount and amount are independent fields;
     * nothing in this class derives one from another or checks that they agree, so whoever maps
     * the source data must fill each one it needs.
     */
    private BigDecimal invoiceAmount;   //	发票金额(不含增值税)
    private BigDecimal invoiceMoney;// 发票金额
    private BigDecimal taxAmount;   //	发票税额
    private BigDecimal totalTaxAmount;  //	价税合计(元)
    private BigDecimal totalAmount; // 合计金额 用这个
    private String remark;  //备注
    private String drawer;  //	开票人
    private String reviewer;    //	复核人
    private String payee;   //	收款人
    /**
     * Status values are kept as the raw String received; no set of allowed values is enforced
     * here.
     */
    private String invoiceStatus; //	发票状态
    private String expenseStatus;    // 费用报销主键
    private String checkStatus; // 鉴伪状态
    private String downloadUrl;    // 下载地址
    private String snapshotUrl; //	版面图像地址
    private Date invalidDate; // 废票时间
    private String type;    //  发票种类，机动车销售统一发票，二手车销售统一发票，增值税普通发票，增值税专用发票
    private String originalInvoiceCode; // 原始发票代码
    private String originalInvoiceNo;   // 原始发票号码
    /**
     * Boxed Integer so an absent value stays null; comparing it with an int through == unboxes it
     * and throws NullPointerException when null, while Integer.valueOf(1).equals(flag) does not.
     */
    private Integer authenticateFlag;   // 验证状态，0 表示未验证，1 表示已验证，2表示已重复提交
    /**
     * Time is kept as the String it arrived as; nothing here parses it or checks its format.
     */
    private String authenticateTime;    // 报销审批通过时间
    private String proxyMark;   // 代开标志
    private String originalGraphUrl;    // 版面图像地址
    private BigDecimal amount; // 金额 发票金额不含税但有可能想要含税金额
    private String validateMessage;	// 验证结果，0 表示未验证，1 表示查验一致，2 表示查验不一致
    /**
     * Besides the three listed values, null means the flag was never set, which callers must tell
     * apart from -1.
     */
    private Integer checkFlag;  // 鉴伪标志，1表示鉴伪通过；0表示鉴伪不通过；-1插件调用鉴伪异常
    /**
     * Like authenticateTime, stored as unparsed text.
     */
    private String checkTime;   // 识别时间

    // 全电普票会有以下字段
    private String totalAmountCn;   // 金额大写，合计数+税合计数（大写)
    private String passengerName;   // 乘机人姓名
    private BigDecimal airportConstructionFee;   // 机场建设费
    private BigDecimal fuelSurcharge;    // 燃油附加费
    private BigDecimal otherTotalTaxAmount;  // 其他税
    private BigDecimal insurancePremium;    // 保险费
    private String fillingUnit;    // 填开单位，航空运输电子客票行程单的填开单位一般为航空公司
    private String trip;   // 行程单 航空运输电子客票行程单会有 行程，也就是行程单号

    /**
     * Explicitly null rather than an empty list, so getItems returns null until setItems is called
     * and callers must check before iterating.
     */
    private List<InvoiceItemVO> items = null;  // 发票明细
    /**
     * canBeDeduction and deductionFlag are read through the same rule in both getters:
     * deductionFlag wins when non-empty, otherwise canBeDeduction is returned.
     */
    private String canBeDeduction;  // 能否抵扣，发票中标记的抵扣标志[飞项目独有]
    private String deductionFlag; // 海关缴款书使用，展示发票能否抵扣，标示
    private String taxPaidProofNo;   // 完税凭证号码
    private BigDecimal taxRate;  // 已缴税款
    /**
     * Amount kept as a String, unlike the BigDecimal amounts above; callers that need arithmetic
     * must parse it and handle null or non-numeric text.
     */
    private String entryAmount;   // 入账金额
    private String outputReason;  // 不出账原因
    private String expendStatus;   // 利旧标识


    /**
     * 发票扩展列，发票影像识别服务不能确认他会返回什么字段，需其取此字段;
     */
    private Map<String, Object> extFields;

    /**
     * Returns the stored map itself, so entries a caller adds or removes change this object's
     * extension fields too.
     */
    @SdkDeprecated
    public Map<String, Object> getExtFields() {
        return extFields;
    }

    public void setExtFields(Map<String, Object> extFields) {
        // Keeps the caller's map reference; later changes the caller makes to that map show
        // through getExtFields.
        this.extFields = extFields;
    }

    public String getExpendStatus() {
        return expendStatus;
    }

    public void setExpendStatus(String expendStatus) {
        this.expendStatus = expendStatus;
    }

    @SdkDeprecated
    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    @SdkDeprecated
    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    @SdkDeprecated
    public BigDecimal getInvoiceMoney() {
        return invoiceMoney;
    }

    public void setInvoiceMoney(BigDecimal invoiceMoney) {
        this.invoiceMoney = invoiceMoney;
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    @SdkDeprecated
    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getProxyMark() {
        return proxyMark;
    }

    public void setProxyMark(String proxyMark) {
        this.proxyMark = proxyMark;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @SdkDeprecated
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getAuthenticateFlag() {
        return authenticateFlag;
    }

    public void setAuthenticateFlag(Integer authenticateFlag) {
        this.authenticateFlag = authenticateFlag;
    }

    @SdkDeprecated
    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    @SdkDeprecated
    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    @SdkDeprecated
    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    @SdkDeprecated
    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    @SdkDeprecated
    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    @SdkDeprecated
    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    public void setBuyerAddressPhone(String buyerAddressPhone) {
        this.buyerAddressPhone = buyerAddressPhone;
    }

    @SdkDeprecated
    public String getSalerAccount() {
        return salerAccount;
    }

    public void setSalerAccount(String salerAccount) {
        this.salerAccount = salerAccount;
    }

    @SdkDeprecated
    public String getOriginalGraphUrl() {
        return originalGraphUrl;
    }

    public void setOriginalGraphUrl(String originalGraphUrl) {
        this.originalGraphUrl = originalGraphUrl;
    }

    @SdkDeprecated
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @SdkDeprecated
    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getValidateMessage() {
        return validateMessage;
    }

    public void setValidateMessage(String validateMessage) {
        this.validateMessage = validateMessage;
    }

    @SdkDeprecated
    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    @SdkDeprecated
    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    @SdkDeprecated
    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        // Stores the mutable Date reference without copying, so changing the caller's Date object
        // afterwards also changes this invoice's date.
        this.invoiceDate = invoiceDate;
    }

    @SdkDeprecated
    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    @SdkDeprecated
    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    @SdkDeprecated
    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public Integer getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
    }

    @SdkDeprecated
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    @SdkDeprecated
    public String getSalerAddressPhone() {
        return salerAddressPhone;
    }

    public void setSalerAddressPhone(String salerAddressPhone) {
        this.salerAddressPhone = salerAddressPhone;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    @SdkDeprecated
    public String getBuyerAccount() {
        return buyerAccount;
    }

    public void setBuyerAccount(String buyerAccount) {
        this.buyerAccount = buyerAccount;
    }

    public String getAuthenticateTime() {
        return authenticateTime;
    }

    public void setAuthenticateTime(String authenticateTime) {
        this.authenticateTime = authenticateTime;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    @SdkDeprecated
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTotalAmountCn() {
        return totalAmountCn;
    }

    public void setTotalAmountCn(String totalAmountCn) {
        this.totalAmountCn = totalAmountCn;
    }

    @SdkDeprecated
    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getExpenseStatus() {
        return expenseStatus;
    }

    public void setExpenseStatus(String expenseStatus) {
        this.expenseStatus = expenseStatus;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    @SdkDeprecated
    public List<InvoiceItemVO> getItems() {
        return items;
    }

    public void setItems(List<InvoiceItemVO> items) {
        // Keeps the caller's list reference; items added to or removed from that list afterwards
        // are seen through getItems.
        this.items = items;
    }

    public BigDecimal getFuelSurcharge() {
        return fuelSurcharge;
    }

    public void setFuelSurcharge(BigDecimal fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }

    public BigDecimal getOtherTotalTaxAmount() {
        return otherTotalTaxAmount;
    }

    public void setOtherTotalTaxAmount(BigDecimal otherTotalTaxAmount) {
        this.otherTotalTaxAmount = otherTotalTaxAmount;
    }

    public BigDecimal getInsurancePremium() {
        return insurancePremium;
    }

    public void setInsurancePremium(BigDecimal insurancePremium) {
        this.insurancePremium = insurancePremium;
    }

    public String getFillingUnit() {
        return fillingUnit;
    }

    public void setFillingUnit(String fillingUnit) {
        this.fillingUnit = fillingUnit;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getTaxPaidProofNo() {
        return taxPaidProofNo;
    }

    public void setTaxPaidProofNo(String taxPaidProofNo) {
        this.taxPaidProofNo = taxPaidProofNo;
    }

    @SdkDeprecated
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    @SdkDeprecated
    public String getCanBeDeduction() {
        // Reads deductionFlag first and falls back to canBeDeduction only when ObjectUtils.isEmpty
        // treats deductionFlag as empty; for example with canBeDeduction "1" and deductionFlag
        // never set this returns "1", but once deductionFlag is "0" it returns "0" whatever
        // canBeDeduction holds.
        return ObjectUtils.isEmpty(deductionFlag) ? canBeDeduction : deductionFlag;
    }

    public void setCanBeDeduction(String canBeDeduction) {
        // Has a visible effect through either getter only while deductionFlag is empty; otherwise
        // the stored value is shadowed.
        this.canBeDeduction = canBeDeduction;
    }

    public String getEntryAmount() {
        return entryAmount;
    }

    public void setEntryAmount(String entryAmount) {
        this.entryAmount = entryAmount;
    }

    public String getOutputReason() {
        return outputReason;
    }

    public void setOutputReason(String outputReason) {
        this.outputReason = outputReason;
    }

    /**
     * Declared down here but an ordinary instance field like the rest, included in serialization
     * and null until set.
     */
    private String xbrlUrl; //标准化数据文件 xbrl 下载地址

    public String getXbrlUrl() {
        return xbrlUrl;
    }

    public void setXbrlUrl(String xbrlUrl) {
        this.xbrlUrl = xbrlUrl;
    }

    @SdkDeprecated
    public String getDeductionFlag() {
        // Same rule as getCanBeDeduction, so the two getters always return the same value; a value
        // set only through setCanBeDeduction("1") reads back here as "1" even though deductionFlag
        // was never set.
        return ObjectUtils.isEmpty(deductionFlag) ? canBeDeduction : deductionFlag;
    }

    public void setDeductionFlag(String deductionFlag) {
        // A non-empty value overrides whatever setCanBeDeduction stored, as seen by both getters;
        // setting an empty value makes both getters fall back to canBeDeduction again.
        this.deductionFlag = deductionFlag;
    }

    @SdkDeprecated
    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    @SdkDeprecated
    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        // Like invoiceDate, the Date reference is stored as given, not copied.
        this.dueDate = dueDate;
    }
}
