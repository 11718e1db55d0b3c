// Stand-in for the host platform: the id of a link-tree row: bill and entry.
package kd.bos.entity.ctbotp.runtime;

public class CtBFRowId {
    private final Long billId;

    public CtBFRowId(Long billId) {
        this.billId = billId;
    }

    public Long getBillId() {
        return billId;
    }
}
