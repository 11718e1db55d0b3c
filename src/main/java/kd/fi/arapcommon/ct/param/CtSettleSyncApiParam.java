/*
 * Serializable description of one settlement record for a sync request, holding the record itself,
 * its main bill entry, and a list of associated entries as CtSettleSyncApiEntryParam.
 * CtSettleRecordUpdateDateOp builds one for each record that is auto-settled or written off. It
 * copies the record's fields and main bill ids and attaches source-system ids found by entry id.
 * Numeric ids default to 0 and flags to false, so within this class an unset value cannot be told
 * apart from a real zero or false.
 */
package kd.fi.arapcommon.ct.param;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CtSettleSyncApiParam implements Serializable {
    /**
     * Set from billEntityType.getName() in CtSettleRecordUpdateDateOp, the same value sent as
     * settleRecordEntity in the outer request map.
     */
    private String settlerecordEntity;
    private long srcSettleRecordId;
    private String settleType;
    private String settleRelation;
    /**
     * Carries the record's existing settledate; the new date travels separately as updateDate in
     * the outer request map.
     */
    private Date settleDate;
    /**
     * Not set by CtSettleRecordUpdateDateOp, so it stays false for requests built there.
     */
    private boolean diffCurrencySettle;
    private long orgId;
    private String entity;
    private long billId;
    private long billEntryId;
    /**
     * 0 when the main entry had no source-system id; the same applies to syncSysBillEntryId.
     */
    private long syncSysBillId;
    private long syncSysBillEntryId;
    private BigDecimal settleAmt;
    /**
     * hadWrittenOff and writtenOff copy the record's hadwrittenoff and iswrittenoff flags;
     * writtenOff being true is enough on its own for the record to get this full param.
     */
    private boolean hadWrittenOff;
    private boolean writtenOff;
    /**
     * Null until set; CtSettleRecordUpdateDateOp always sets a list, which is empty when the
     * record has no entries.
     */
    private List<CtSettleSyncApiEntryParam> asstParam;

    public CtSettleSyncApiParam() {
    }

    public String getSettlerecordEntity() {
        return this.settlerecordEntity;
    }

    public void setSettlerecordEntity(String settlerecordEntity) {
        this.settlerecordEntity = settlerecordEntity;
    }

    public long getSrcSettleRecordId() {
        return this.srcSettleRecordId;
    }

    public void setSrcSettleRecordId(long srcSettleRecordId) {
        this.srcSettleRecordId = srcSettleRecordId;
    }

    public String getSettleType() {
        return this.settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getSettleRelation() {
        return this.settleRelation;
    }

    public void setSettleRelation(String settleRelation) {
        this.settleRelation = settleRelation;
    }

    public Date getSettleDate() {
        return this.settleDate;
    }

    public void setSettleDate(Date settleDate) {
        this.settleDate = settleDate;
    }

    public long getOrgId() {
        return this.orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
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

    public List<CtSettleSyncApiEntryParam> getAsstParam() {
        return this.asstParam;
    }

    public void setAsstParam(List<CtSettleSyncApiEntryParam> asstParam) {
        this.asstParam = asstParam;
    }

    public boolean isDiffCurrencySettle() {
        return this.diffCurrencySettle;
    }

    public void setDiffCurrencySettle(boolean diffCurrencySettle) {
        this.diffCurrencySettle = diffCurrencySettle;
    }

    public boolean isHadWrittenOff() {
        return this.hadWrittenOff;
    }

    public void setHadWrittenOff(boolean hadWrittenOff) {
        this.hadWrittenOff = hadWrittenOff;
    }

    public boolean isWrittenOff() {
        return this.writtenOff;
    }

    public void setWrittenOff(boolean writtenOff) {
        this.writtenOff = writtenOff;
    }

    /**
     * Prints only the type, relation, ids and asstParam; the list's text calls each entry's
     * toString, and a null list prints as null.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder().append("CtSettleSyncApiParam").append("{settleType='").append(this.settleType).append('\'').append(", settleRelation='").append(this.settleRelation).append('\'').append(", billId=").append(this.billId).append(", billEntryId=").append(this.billEntryId).append(", syncSysBillId=").append(this.syncSysBillId).append(", syncSysBillEntryId=").append(this.syncSysBillEntryId).append(", asstParam=").append(this.asstParam).append('}');
        return stringBuilder.toString();
    }
}
