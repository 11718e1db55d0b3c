/*
 * Holds the header values for a test finance receivable: currency id, exchange rate, organisation,
 * bill number and status. Exchange rate starts at one and status at "A". Setters take any value
 * unchecked.
 */
package kd.fi.arapcommon.unittest.framework.entity;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 财务应收单测试表头: the header values a test finance receivable is made with.
 */
public class FinArBillDataVO {
    private long currency;
    private BigDecimal exchangerate = BigDecimal.ONE;
    private DynamicObject org;
    private String billNo;
    /**
     * Defaults to "A", so a value object whose status is never set describes a saved bill.
     */
    private String billStatus = "A";

    public long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }

    public BigDecimal getExchangerate() {
        return exchangerate;
    }

    public void setExchangerate(BigDecimal exchangerate) {
        this.exchangerate = exchangerate;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    /** A (saved), B (submitted) or C (audited). */
    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
