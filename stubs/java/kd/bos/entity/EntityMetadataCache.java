// Stand-in for the host platform: entity types, read from the stand-in's schema file (kd.bos.stub.Schema), and the
// tables of entities and entries (ids given in order of first use, the same for the whole run).
package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.stub.Schema;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return Schema.type(entityName);
    }

    /** The entity's type; the stand-in loads every field, so the selected ones are not narrowed. */
    public static DynamicObjectType getSubDataEntityType(String entityName, Collection<String> properties) {
        return Schema.type(entityName);
    }

    private static final Map<String, TableDefine> TABLES = new ConcurrentHashMap<>();

    /** The table of the entity's header (entityKey equal to the entity number) or of its entry entityKey. */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        return TABLES.computeIfAbsent(entityNumber + "." + entityKey,
                k -> new TableDefine(entityNumber, entityKey, 1000L + TABLES.size()));
    }

    /** The table of the id, or null. */
    public static TableDefine findTableDefine(Long tableId) {
        for (TableDefine t : TABLES.values()) {
            if (t.getTableId().equals(tableId)) {
                return t;
            }
        }
        return null;
    }
}
