// Stand-in for the host platform: the type of an entity or of one of its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }

    /** The named property of the entity, or else of one of its entries; null when there is none. */
    public DynamicProperty findProperty(String name) {
        DynamicProperty p = getProperty(name);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty prop : getProperties()) {
            if (prop instanceof DynamicCollectionProperty) {
                p = ((DynamicCollectionProperty) prop)._collectionItemPropertyType.getProperty(name);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The entity's table name. */
    public String getAlias() {
        return "t_" + getName();
    }

    /** This type and the row types of its entries (and theirs), by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) p)._collectionItemPropertyType instanceof EntityType) {
                all.putAll(((EntityType) ((DynamicCollectionProperty) p)._collectionItemPropertyType).getAllEntities());
            }
        }
        return all;
    }

    /** The fields of this type (its entries left out), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!(p instanceof DynamicCollectionProperty)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }
}
