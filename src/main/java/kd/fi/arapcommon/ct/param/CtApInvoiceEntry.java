/*
 * Serializable data carrier for one invoice line of an AP bill, filled through setters and read
 * through getters with no logic or validation in between. Every field starts as null, 0 or false
 * until it is set.
 */
package kd.fi.arapcommon.ct.param;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One invoice line of an AP financial bill, answered by the invoice query between tenants.
 */
public class CtApInvoiceEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the text form of the type, held next to its numeric id; nothing here keeps the two
     * in step.
     */
    private String invoiceType;
    /**
     * This is a primitive long, so an id that was never set reads as 0, not null.
     */
    private long invoiceTypeId;
    private String invoiceCode;
    private String invoiceNo;
    /**
     * Date is mutable and is held by reference, so the getter and setter share the same object
     * with the caller.
     */
    private Date invoiceDate;
    private String currency;
    /**
     * No rule here ties the price-tax total, tax and amount together; any consistency among them
     * is up to whoever fills the entry.
     */
    private BigDecimal priceTaxtotal;
    private BigDecimal taxrate;
    private BigDecimal tax;
    private BigDecimal amount;
    private String asstactName;
    private String buyerName;
    /**
     * This is a primitive boolean, so a value missing from the source reads as false rather than
     * unknown.
     */
    private boolean taxdeDuction;
    private String remark;
    private String srcType;
    private String invoiceStatus;
    private String serialno;

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public long getInvoiceTypeId() {
        return invoiceTypeId;
    }

    public void setInvoiceTypeId(long invoiceTypeId) {
        this.invoiceTypeId = invoiceTypeId;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getPriceTaxtotal() {
        return priceTaxtotal;
    }

    public void setPriceTaxtotal(BigDecimal priceTaxtotal) {
        this.priceTaxtotal = priceTaxtotal;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getAsstactName() {
        return asstactName;
    }

    public void setAsstactName(String asstactName) {
        this.asstactName = asstactName;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    /**
     * The getter uses the is prefix on a primitive boolean, so bean-style tools see the property
     * as taxdeDuction.
     */
    public boolean isTaxdeDuction() {
        return taxdeDuction;
    }

    public void setTaxdeDuction(boolean taxdeDuction) {
        this.taxdeDuction = taxdeDuction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSrcType() {
        return srcType;
    }

    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }
}
