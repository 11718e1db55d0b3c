/*
 * Holds the header of an invoice request: bill number, organisation, date, invoice kind and
 * nature, red/blue handling with the original blue invoice's code and number, and inventory and
 * taxation flags. Every property is a plain String or Date field with a getter and setter and no
 * validation, and codes such as bizType or redflushBlue are free-form strings whose meanings are
 * documented only in comments.
 */
package kd.fi.arapcommon.invoice.vo;

import com.alibaba.fastjson.annotation.JSONField;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 开票申请基础单据信息
 */
public class BaseInfo {

    private String billNo; // 开票申请编码（融合侧单据编号）
    private String orgId; // 开票申请组织id
    private String orgNumber; // 开票申请组织编码
    /**
     * fastjson formats and parses this field as year-month-day, so the time of day is not carried
     * in the JSON.
     */
    @JSONField(format = "yyyy-MM-dd")
    private java.util.Date applyDate; // 单据日期（格式：YYYY-MM-DD）
    private String invoiceType; // 发票种类,来源字段名称（invoiceType）
    private String bizType; // 单据类型：0-开票申请单、1-冲红单、2-回写单
    /**
     * Has no default and stays null until setRedflushBlue is called, unlike autoOpen and dataType
     * below.
     */
    private String redflushBlue;
    private String blueinvoiceCode; // 原蓝字发票代码
    private String blueinvoiceNo; // 原蓝字发票号码
    private String type; // 发票性质
    private String inventoryFlag;// 库存项目标识
    private String inventoryProjectName;// 库存项目名称

    /**
     * A new BaseInfo already holds autoOpen "1" and dataType "2", so a caller that never calls
     * their setters still sends those values. Passing null to either setter clears the value, and
     * nothing restores the default.
     */
    private String autoOpen = "1"; // 是否自动开票
    private String taxationStyle;// 计税方式，0-含税计税，1-不含税计税
    private String dataType = "2";// 数据类型：2-正票

    public String getInventoryFlag() {
        return inventoryFlag;
    }

    @SdkDeprecated
    public void setInventoryFlag(String inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }

    public String getInventoryProjectName() {
        return inventoryProjectName;
    }

    @SdkDeprecated
    public void setInventoryProjectName(String inventoryProjectName) {
        this.inventoryProjectName = inventoryProjectName;
    }

    public String getBillNo() {
        return billNo;
    }

    // @desc 开票申请编码（融合侧单据编号）
    @SdkDeprecated
    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public java.util.Date getApplyDate() {
        return applyDate;
    }

    // @desc 单据日期（格式：YYYY-MM-DD）
    @SdkDeprecated
    public void setApplyDate(java.util.Date applyDate) {
        this.applyDate = applyDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    // @desc 发票种类,来源字段名称（invoiceType）
    @SdkDeprecated
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getBizType() {
        return bizType;
    }

    // @desc 单据类型：0-开票申请单、1-冲红单、2-回写单
    public void setBizType(String bizType) {
        // Unlike most setters here, this one is not marked @SdkDeprecated. It stores the code as
        // given, without checking it against 0, 1 or 2.
        this.bizType = bizType;
    }

    public String getRedflushBlue() {
        return redflushBlue;
    }

    // @desc 红蓝字标识：0-蓝色、1-红色
    public void setRedflushBlue(String redflushBlue) {
        this.redflushBlue = redflushBlue;
    }

    public String getBlueinvoiceCode() {
        return blueinvoiceCode;
    }

    // @desc 原蓝字发票代码
    @SdkDeprecated
    public void setBlueinvoiceCode(String blueinvoiceCode) {
        this.blueinvoiceCode = blueinvoiceCode;
    }

    public String getBlueinvoiceNo() {
        return blueinvoiceNo;
    }

    // @desc 原蓝字发票号码
    @SdkDeprecated
    public void setBlueinvoiceNo(String blueinvoiceNo) {
        this.blueinvoiceNo = blueinvoiceNo;
    }

    public String getType() {
        return type;
    }

    // @desc 发票性质：蓝票/红票/蓝废/红废
    @SdkDeprecated
    public void setType(String type) {
        this.type = type;
    }

    public String getAutoOpen() {
        return autoOpen;
    }

    // @desc autoOpen,是否自动开票
    @SdkDeprecated
    public void setAutoOpen(String autoOpen) {
        this.autoOpen = autoOpen;
    }

    public String getOrgId() {
        return orgId;
    }

    // @desc 开票申请组织id
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    // @desc 开票申请组织编码
    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getTaxationStyle() {
        return taxationStyle;
    }

    public void setTaxationStyle(String taxationStyle) {
        // No check is made that the value is one of the codes listed on the field; any string,
        // including null, is stored.
        this.taxationStyle = taxationStyle;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
