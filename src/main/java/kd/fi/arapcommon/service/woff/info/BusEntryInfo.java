/*
 * Holds one bill entry's write-off data as a serializable object. It carries the bill and entry
 * ids, the source bill ids, a quantity and several money amounts, and two flags. Every member is a
 * plain getter or setter with no checks or derived values, so callers fill and read the fields
 * directly. Only its own serialVersionUID ties its serialized form to the class.
 */
package kd.fi.arapcommon.service.woff.info;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

public class BusEntryInfo implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those stored
     * or transmitted objects unreadable.
     */
    private static final long          serialVersionUID = -423859218049085589L;
    /**
     * The long ids default to 0 until set, so 0 is what an unset id reads as.
     */
    private long                       pk;
    private long                       entryPk;
    /**
     * Amounts and quantity start at BigDecimal.ZERO, so getters return zero rather than null until
     * set; the setters store whatever is passed, null included.
     */
    private BigDecimal                 quantity         = BigDecimal.ZERO;
    private BigDecimal                 tax              = BigDecimal.ZERO;
    private BigDecimal                 taxLocAmt        = BigDecimal.ZERO;
    private BigDecimal                 amount           = BigDecimal.ZERO;
    private BigDecimal                 localAmt         = BigDecimal.ZERO;
    private BigDecimal                 recAmount        = BigDecimal.ZERO;
    private BigDecimal                 recLocAmt        = BigDecimal.ZERO;
    private boolean                    isWoff           = false;
    private long                       srcPk;
    private long                       srcEntryPk;
    private long                       srcImEntryPk;
    /**
     * Read and written only through isAmt and setIsAmt; nothing in this class acts on it.
     */
    private boolean isAmt            = false;

    public long getSrcImEntryPk() {
        return srcImEntryPk;
    }

    public void setSrcImEntryPk(long srcImEntryPk) {
        this.srcImEntryPk = srcImEntryPk;
    }

    public boolean isAmt() {
        return isAmt;
    }

    public void setIsAmt(boolean isAmt) {
        this.isAmt = isAmt;
    }

    /**
     * Both setWoff and setIsWoff write the same isWoff field, so either can be used.
     */
    public void setWoff(boolean isWoff) {
        this.isWoff = isWoff;
    }

    public long getPk() {
        return this.pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public long getEntryPk() {
        return this.entryPk;
    }

    public void setEntryPk(long entryPk) {
        this.entryPk = entryPk;
    }

    public long getSrcPk() {
        return this.srcPk;
    }

    public void setSrcPk(long srcPk) {
        this.srcPk = srcPk;
    }

    public long getSrcEntryPk() {
        return this.srcEntryPk;
    }

    @SdkDeprecated
    public void setSrcEntryPk(long srcEntryPk) {
        this.srcEntryPk = srcEntryPk;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    @SdkDeprecated
    public BigDecimal getTax() {
        return this.tax;
    }

    @SdkDeprecated
    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    @SdkDeprecated
    public BigDecimal getTaxLocAmt() {
        return this.taxLocAmt;
    }

    @SdkDeprecated
    public void setTaxLocAmt(BigDecimal taxLocAmt) {
        this.taxLocAmt = taxLocAmt;
    }

    @SdkDeprecated
    public BigDecimal getAmount() {
        return this.amount;
    }

    @SdkDeprecated
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @SdkDeprecated
    public BigDecimal getLocalAmt() {
        return this.localAmt;
    }

    @SdkDeprecated
    public void setLocalAmt(BigDecimal localAmt) {
        this.localAmt = localAmt;
    }

    @SdkDeprecated
    public BigDecimal getRecAmount() {
        return this.recAmount;
    }

    @SdkDeprecated
    public void setRecAmount(BigDecimal recAmount) {
        this.recAmount = recAmount;
    }

    @SdkDeprecated
    public BigDecimal getRecLocAmt() {
        return this.recLocAmt;
    }

    @SdkDeprecated
    public void setRecLocAmt(BigDecimal recLocAmt) {
        this.recLocAmt = recLocAmt;
    }

    public boolean isWoff() {
        return this.isWoff;
    }

    public void setIsWoff(boolean isWoff) {
        this.isWoff = isWoff;
    }
}
