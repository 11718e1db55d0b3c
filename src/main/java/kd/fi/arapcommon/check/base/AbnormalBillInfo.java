/*
 * Holds, unchanged after construction, the id, number, entity and message of one bill that a check
 * flags. AbstractDataCheckService collects these into a DataCheckResult, whose error count is the
 * number of them.
 */
package kd.fi.arapcommon.check.base;

import java.io.Serializable;

/**
 * A bill that a data check found wrong, with the check's message.
 */
public class AbnormalBillInfo implements Serializable {

    /**
     * Kept fixed so serialized results stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final long billId;
    private final String billNo;
    private final String entity;
    private final String message;

    public AbnormalBillInfo(long billId, String billNo, String entity, String message) {
        this.billId = billId;
        this.billNo = billNo;
        this.entity = entity;
        this.message = message;
    }

    public long getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getEntity() {
        return entity;
    }

    public String getMessage() {
        return message;
    }
}
