// Stand-in for the host platform: the table of an entity or of one of its entries, with the id that link rows
// name as their source table (EntityMetadataCache.loadTableDefine).
package kd.bos.entity.botp.runtime;

public class TableDefine {
    private final String entityNumber;
    private final String entityKey;
    private final Long tableId;

    public TableDefine(String entityNumber, String entityKey, Long tableId) {
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
        this.tableId = tableId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** The entity key of the table: the entity number for the header, else the entry's name. */
    public String getEntityKey() {
        return entityKey;
    }

    public Long getTableId() {
        return tableId;
    }
}
