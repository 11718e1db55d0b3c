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
}
