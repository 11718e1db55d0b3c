/*
 * Serializable description of one associated bill entry inside a CtSettleSyncApiParam, with a
 * plain getter and setter per field. CtSettleRecordUpdateDateOp fills the entity, bill and entry
 * ids for each settlement record entry, and adds the source-system ids only when its lookup finds
 * them.
 */
package kd.fi.arapcommon.ct.param;

import java.io.Serializable;
import java.math.BigDecimal;

public class CtSettleSyncApiEntryParam implements Serializable {
    private String entity;
    private long billId;
    private long billEntryId;
    /**
     * Stays 0 when no source-system id was found, because the long default is kept; the same holds
     * for syncSysBillEntryId.
     */
    private long syncSysBillId;
    private long syncSysBillEntryId;
    /**
     * Null unless set; CtSettleRecordUpdateDateOp sets neither this field nor coreBilltype.
     */
    private BigDecimal settleAmt;
    private String coreBilltype;

    public CtSettleSyncApiEntryParam() {
    }

    public String getEntity() {
        return this.entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public long getBillId() {
        return this.billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getBillEntryId() {
        return this.billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getSyncSysBillId() {
        return this.syncSysBillId;
    }

    public void setSyncSysBillId(long syncSysBillId) {
        this.syncSysBillId = syncSysBillId;
    }

    public long getSyncSysBillEntryId() {
        return this.syncSysBillEntryId;
    }

    public void setSyncSysBillEntryId(long syncSysBillEntryId) {
        this.syncSysBillEntryId = syncSysBillEntryId;
    }

    public BigDecimal getSettleAmt() {
        return this.settleAmt;
    }

    public void setSettleAmt(BigDecimal settleAmt) {
        this.settleAmt = settleAmt;
    }

    public String getCoreBilltype() {
        return this.coreBilltype;
    }

    public void setCoreBilltype(String coreBilltype) {
        this.coreBilltype = coreBilltype;
    }

    /**
     * Leaves entity out of the text; settleAmt and coreBilltype print as null when unset.
     */
    public String toString() {
        return "CtSettleSyncApiEntryParam{billId=" + this.billId + ", billEntryId=" + this.billEntryId + ", syncSysBillId=" + this.syncSysBillId + ", syncSysBillEntryId=" + this.syncSysBillEntryId + ", settleAmt=" + this.settleAmt + ", coreBilltype='" + this.coreBilltype + '\'' + '}';
    }
}
