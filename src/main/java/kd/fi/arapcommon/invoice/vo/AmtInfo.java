/*
 * Holds the money section of an invoice request: currency, the three totals, the exchange rate
 * with its date, and the line entries as RecEntry objects. Each property is a plain field behind a
 * getter and setter, and nothing here adds up the entries or checks the totals against each other.
 */
package kd.fi.arapcommon.invoice.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

public class AmtInfo {

    private String currency;
    private BigDecimal invoiceAmount;
    private BigDecimal totalAmount;
    private BigDecimal totalTaxAmount;
    /**
     * fastjson writes and reads this date as year-month-day only, so any time of day on the Date
     * is lost in the JSON and comes back as midnight.
     */
    @JSONField(format = "yyyy-MM-dd")
    private java.util.Date exchangeDate;
    private BigDecimal exchangeRate;
    /**
     * The setter stores the caller's list itself and the getter hands back that same list, so
     * changes made to it outside this object show up here; it stays null until set.
     */
    private List<RecEntry> recentrys;

    public String getCurrency() {
        return currency;
    }

    // @desc 币种编码，如"CNY"
    @SdkDeprecated
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    // @desc 订单总金额（含税小计）invoiceAmount
    @SdkDeprecated
    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    // @desc 订单总金额（不含税小计）totalAmount
    @SdkDeprecated
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    // @desc 订单税额（税额小计）totalTaxAmount
    @SdkDeprecated
    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    // @desc 汇率 exchangeRate
    @SdkDeprecated
    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public List<RecEntry> getRecentrys() {
        return recentrys;
    }

    // @desc 开票明细分录 recentrys
    @SdkDeprecated
    public void setRecentrys(List<RecEntry> recentrys) {
        this.recentrys = recentrys;
    }

    public java.util.Date getExchangeDate() {
        return exchangeDate;
    }

    // @desc 汇率日期（格式：YYYY-MM-DD）
    @SdkDeprecated
    public void setExchangeDate(java.util.Date exchangeDate) {
        this.exchangeDate = exchangeDate;
    }
}
