// Stand-in for the host platform: the table of an entity or entry, as link records name it: a table id made from
// the entity and entry names, and the entry key.
package kd.bos.entity.botp.runtime;

public class TableDefine {
    private final Long tableId;
    private final String entityNumber;
    private final String entityKey;

    public TableDefine(String entityNumber, String entityKey) {
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
        this.tableId = (long) Math.abs((entityNumber + "." + entityKey).hashCode());
    }

    public Long getTableId() {
        return tableId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getEntityKey() {
        return entityKey;
    }
}
