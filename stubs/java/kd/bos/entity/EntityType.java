// Stand-in for the host platform: the type of an entity or of one of its entries.
package kd.bos.entity;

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
}
