// Stand-in for the host platform: the type of a DynamicObject. Types of entities without a schema are open:
// a property is made on first use.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    protected String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicObjectType parent;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    /** The name of the property whose name is the given one but for case, or null. */
    public String nameIgnoringCase(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p.getName();
            }
        }
        return null;
    }

    public DynamicProperty findProperty(String name) {
        return getProperty(name);
    }

    public IDataEntityProperty getPrimaryKey() {
        return getProperty("id");
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectType item = ((DynamicCollectionProperty) property)._collectionItemPropertyType;
            if (item != null) {
                item.setParent(this);
            }
        }
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    /** Makes the property of an open type on its first use, by the kind of its first value. */
    public DynamicProperty ensureProperty(String propName, Object value) {
        DynamicProperty p = getProperty(propName);
        if (p != null) {
            return p;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicCollectionProperty cp = new DynamicCollectionProperty();
            cp.setName(propName);
            DynamicObjectType item = ((DynamicObjectCollection) value).getDynamicObjectType();
            cp._collectionItemPropertyType = item != null ? item : new DynamicObjectType(propName);
            p = cp;
        } else if (value instanceof DynamicObject) {
            DynamicComplexProperty cp = new DynamicComplexProperty();
            cp.setName(propName);
            cp.setComplexType(((DynamicObject) value).getDynamicObjectType());
            p = cp;
        } else {
            p = new DynamicSimpleProperty(propName, value == null ? Object.class : value.getClass());
        }
        addProperty(p);
        return p;
    }

    public String toString() {
        return name;
    }

    /** The entity's name shown to users (its number here). */
    /** The display name: the entity's number, as the schema file gives no captions. */
    public LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
