package kd.fi.arapcommon.vo;

/**
 * Options of an unsettle (反核销).
 */
public class UnSettleParam {

    /** Whether the unsettle runs through the list operation of the settle records. */
    private boolean unSettleByListOP;

    /** Whether the reversal is kept as red settle records rather than by deleting the records. */
    private boolean redSettleRecord;

    /**
     * Both options are false unless set. A plain unsettle then runs outside the list operation and
     * deletes the settle records.
     */
    public boolean isUnSettleByListOP() {
        return unSettleByListOP;
    }

    public void setUnSettleByListOP(boolean unSettleByListOP) {
        this.unSettleByListOP = unSettleByListOP;
    }

    public boolean isRedSettleRecord() {
        return redSettleRecord;
    }

    public void setRedSettleRecord(boolean redSettleRecord) {
        this.redSettleRecord = redSettleRecord;
    }
}
