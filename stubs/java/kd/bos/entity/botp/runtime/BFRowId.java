// Stand-in for the host platform: a row in the link graph: its bill's header table (main table), its own table
// (entry), the bill id and the row id.
package kd.bos.entity.botp.runtime;

public class BFRowId {
    private final Long mainTableId;
    private final Long tableId;
    private final Long billId;
    private final Long entryId;

    public BFRowId(Long mainTableId, Long tableId, Long billId, Long entryId) {
        this.mainTableId = mainTableId;
        this.tableId = tableId;
        this.billId = billId;
        this.entryId = entryId;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public Long getTableId() {
        return tableId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BFRowId && tableId.equals(((BFRowId) o).tableId) && entryId.equals(((BFRowId) o).entryId);
    }

    @Override
    public int hashCode() {
        return tableId.hashCode() * 31 + entryId.hashCode();
    }
}
