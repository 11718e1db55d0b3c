// Stand-in for the host platform: the type of an entity or of one of its entries.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }

    /** The property of that name on this type (null when the type has none). */
    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }

    /** The entity's display name: its number, as the schema file gives no captions. */
    public LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
