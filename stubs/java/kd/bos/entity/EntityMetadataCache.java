// Stand-in for the host platform: entity types, read from the stand-in's schema file (kd.bos.stub.Schema).
package kd.bos.entity;

import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Schema;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return Schema.type(entityName);
    }

    /** The entity's type; the stand-in loads every field, so the selected ones are not narrowed. */
    public static DynamicObjectType getSubDataEntityType(String entityName, Collection<String> properties) {
        return Schema.type(entityName);
    }

    /** The table of the entity's entry (or of its header when the entry key is the entity itself). */
    public static kd.bos.entity.botp.runtime.TableDefine loadTableDefine(String entityNumber, String entryKey) {
        return new kd.bos.entity.botp.runtime.TableDefine(entityNumber, entryKey);
    }
}
