// Stand-in for the host platform: the type of an entity or of one of its entries.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }

    /** The property of the name, on the header or else on one of the entries; null when there is none. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty findProperty(String name) {
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p = getProperty(name);
        if (p != null) {
            return p;
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty q : getProperties()) {
            if (q instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) {
                kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType item =
                        ((kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) q)._collectionItemPropertyType;
                if (item != null && item.getProperty(name) != null) {
                    return item.getProperty(name);
                }
            }
        }
        return null;
    }
}
