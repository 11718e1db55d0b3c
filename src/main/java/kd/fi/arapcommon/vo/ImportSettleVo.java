/*
 * Carries one bill's values for an imported settlement as a mutable bean whose fields each have a
 * plain getter and setter with no checks or derivation. Object fields stay null until set, and
 * precision stays 0, so a reader must tell unset values from real ones itself.
 */
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A bill named by an imported settlement row, merged over its entry rows: header values, the settleable amount
 * (the sum of the entries' unlocked or unsettled amounts) and, for payment and receipt bills, the summed amount.
 */
public class ImportSettleVo {

    private String billno;

    private Date bizdate;

    private Long currencyId;

    private BigDecimal exchangerate;

    /**
     * Kept apart from currencyId because the bill's own currency and the base currency can differ;
     * the precision field below belongs to this base currency.
     */
    private Long baseCurrencyId;

    /** The amount precision of the base currency. */
    private int precision;

    private Long exratetableId;

    private Date exrateDate;

    /**
     * Boxed Long, so null means no bill id has been set; an unboxing read, such as comparing it
     * with a long, throws NullPointerException.
     */
    private Long id;

    /** The number of the bill's (settlement) organisation. */
    private String orgName;

    private String asstacttype;

    /** The id of the bill's partner. */
    private Long assttactNumber;

    private String quotation;

    /** The bill status. */
    private String status;

    private BigDecimal pricetaxtotal;

    /**
     * Null until set, so summing entry amounts into it needs a starting value such as
     * BigDecimal.ZERO; calling add on the null field throws NullPointerException.
     */
    private BigDecimal canSettleamt;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Date getBizdate() {
        return bizdate;
    }

    public void setBizdate(Date bizdate) {
        this.bizdate = bizdate;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getExchangerate() {
        return exchangerate;
    }

    public void setExchangerate(BigDecimal exchangerate) {
        this.exchangerate = exchangerate;
    }

    public Long getBaseCurrencyId() {
        return baseCurrencyId;
    }

    public void setBaseCurrencyId(Long baseCurrencyId) {
        this.baseCurrencyId = baseCurrencyId;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * Any int is stored, negatives included; if used as a BigDecimal scale, a negative value
     * rounds left of the point, e.g. 125 with scale -1 and HALF_UP becomes 1.3E+2.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public Long getExratetableId() {
        return exratetableId;
    }

    public void setExratetableId(Long exratetableId) {
        this.exratetableId = exratetableId;
    }

    public Date getExrateDate() {
        return exrateDate;
    }

    public void setExrateDate(Date exrateDate) {
        this.exrateDate = exrateDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAsstacttype() {
        return asstacttype;
    }

    public void setAsstacttype(String asstacttype) {
        this.asstacttype = asstacttype;
    }

    public Long getAssttactNumber() {
        return assttactNumber;
    }

    public void setAssttactNumber(Long assttactNumber) {
        this.assttactNumber = assttactNumber;
    }

    public String getQuotation() {
        return quotation;
    }

    public void setQuotation(String quotation) {
        this.quotation = quotation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getPricetaxtotal() {
        return pricetaxtotal;
    }

    public void setPricetaxtotal(BigDecimal pricetaxtotal) {
        this.pricetaxtotal = pricetaxtotal;
    }

    public BigDecimal getCanSettleamt() {
        return canSettleamt;
    }

    /**
     * Stores the reference as given; BigDecimal is immutable, so sharing it with the caller cannot
     * change the stored amount later.
     */
    public void setCanSettleamt(BigDecimal canSettleamt) {
        this.canSettleamt = canSettleamt;
    }
}
