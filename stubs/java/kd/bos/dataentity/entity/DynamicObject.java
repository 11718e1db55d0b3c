// Stand-in for the host platform: a data row. Values are kept by property name; dotted paths such as
// "org.id" read through referenced rows; "<field>_id" reads or sets a reference by its id; a name is read
// whatever its case.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Store;
import kd.bos.stub.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            Object dv = ((DynamicProperty) p).getDefaultValue();
            if (dv != null) {
                values.put(p.getName(), dv);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /**
     * The key is always read from the "id" value in this stub, whereas the host reads it through
     * the primary key property of the row's type.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicProperty p = type.getProperty(name);
        if (p instanceof DynamicCollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        if (p == null && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        // the host finds a property whatever the case of the name it is asked by ("FBasedataId")
        String same = p == null ? type.nameIgnoringCase(name) : null;
        return same != null ? get(same) : null;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id")
                && type.getProperty(name.substring(0, name.length() - 3)) instanceof DynamicComplexProperty) {
            name = name.substring(0, name.length() - 3);
            p = type.getProperty(name);
        }
        if (p instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
            value = Store.ref(((DynamicComplexProperty) p).getRefEntity(this), value);
        }
        // A name the type lacks is added to the type here, so the set succeeds; the host's
        // DynamicObject rejects a property that its type does not define.
        if (p == null) {
            type.ensureProperty(name, value);
        }
        if (value instanceof DynamicObjectCollection && !(p instanceof DynamicCollectionProperty)) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    /** The value of the property at that position of the type. */
    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    /** The value of the property at that position of the type. */
    public String getString(int index) {
        return getString(type.getProperties().get(index).getName());
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public Integer getInteger(String name) {
        return getInt(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    /** The value as a text in several languages: a LocaleString as kept, a plain text is null. */
    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v == null && name.indexOf('.') < 0) {
            DynamicProperty p = type.getProperty(name);
            DynamicObjectType item = p instanceof DynamicCollectionProperty
                    ? ((DynamicCollectionProperty) p)._collectionItemPropertyType : new DynamicObjectType(name);
            v = new DynamicObjectCollection(item, this);
            if (p == null) {
                type.ensureProperty(name, v);
            }
            values.put(name, v);
        }
        return (DynamicObjectCollection) (v != null ? v : get(name));
    }

    /** The text in every language; a plain text value reads as a text in the current language. */
    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null ? new LocaleString() : v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v.toString());
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public String toString() {
        return type.getName() + values;
    }
}
