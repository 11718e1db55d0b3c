// Stand-in for the host platform: the data model of an open form, backed by one DynamicObject (the bill) and its
// entry rows. A field is found on the head or in the entry whose rows carry it. Outside the model's init block
// (the open's data events run inside it) a value set fires propertyChanged on the view's plug-ins when it
// differs from the old one, and rows added or deleted fire afterAddRow and afterDeleteRow.
package kd.bos.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;

public class FormModel extends kd.bos.entity.datamodel.AbstractFormDataModel implements IBillModel {
    private final DynamicObject data;
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean changed;
    private int initDepth;

    public FormModel(DynamicObject data, FormView view) {
        this.data = data;
        this.view = view;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) data.getDataEntityType();
    }

    /** The entry holding the field, or null for a head field. */
    private String entryOf(String key) {
        if (data.getDataEntityType().getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType item = ((DynamicCollectionProperty) p)._collectionItemPropertyType;
                if (item != null && item.getProperty(key) != null) {
                    return p.getName();
                }
            }
        }
        return null;
    }

    private DynamicObject owner(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        String entry = entryOf(key);
        DynamicObjectType type = entry == null ? data.getDataEntityType()
                : ((DynamicCollectionProperty) data.getDataEntityType().getProperty(entry))._collectionItemPropertyType;
        return type.getProperty(key);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        if (owner == null) {
            return;
        }
        String entry = entryOf(key);
        int index = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        Object old = owner.get(key);
        owner.set(key, convert(owner.getDataEntityType().getProperty(key), value));
        changed = true;
        if (initDepth == 0 && !Values.equal(old, owner.get(key))) {
            IDataEntityProperty p = owner.getDataEntityType().getProperty(key);
            ChangeData change = new ChangeData(index, owner, old, owner.get(key));
            view.fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(p, new ChangeData[] {change})));
        }
    }

    /** A value of the field's kind (what the host's field would hold). */
    static Object convert(DynamicProperty p, Object v) {
        if (v == null || p instanceof DynamicComplexProperty || p instanceof DynamicCollectionProperty) {
            return v;
        }
        if (p instanceof IntegerProp) {
            return (int) Values.toLong(v);
        }
        if (p instanceof LongProp) {
            return Values.toLong(v);
        }
        if (p instanceof DecimalProp) {
            return Values.toDecimal(v);
        }
        if (p instanceof DateTimeProp) {
            return Values.toDate(v);
        }
        if (p instanceof BooleanProp) {
            return Values.toBoolean(v);
        }
        if (p instanceof DynamicSimpleProperty && p.getPropertyType() == String.class) {
            return String.valueOf(v);
        }
        return v;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        int index = rows.size() - 1;
        changed = true;
        if (initDepth == 0) {
            view.fire(plugin -> plugin.afterAddRow(new AfterAddRowEventArgs(entryKey, index)));
        }
        return index;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /** One new entry row per row of the table, each value set (as the field's kind) on the column of its place. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, kd.bos.entity.datamodel.TableValueSetter values) {
        int[] created = new int[values.getRows().size()];
        for (int i = 0; i < created.length; i++) {
            created[i] = createNewEntryRow(entryKey);
            DynamicObject row = getEntryEntity(entryKey).get(created[i]);
            Object[] cells = values.getRows().get(i);
            for (int c = 0; c < cells.length && c < values.getFields().size(); c++) {
                String field = values.getFields().get(c);
                row.set(field, convert(row.getDataEntityType().getProperty(field), cells[c]));
            }
        }
        return created;
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int index = Math.max(0, Math.min(row, rows.size()));
        DynamicObject item = new DynamicObject(rows.getDynamicObjectType());
        item.setParent(data);
        rows.add(index, item);
        changed = true;
        if (initDepth == 0) {
            view.fire(plugin -> plugin.afterAddRow(new AfterAddRowEventArgs(entryKey, index)));
        }
        return index;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] {row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        List<DynamicObject> entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        changed = true;
        if (initDepth == 0) {
            view.fire(plugin -> plugin.afterDeleteRow(new AfterDeleteRowEventArgs(entryKey, rows)));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        changed = true;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        return row != null ? row : getEntryRowCount(entryKey) > 0 ? 0 : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void setItemValueByNumber(String key, String number) {
        setItemValueByNumber(key, number, -1);
    }

    /** Sets a base-data field to the row of its entity with that number (cleared when none has it). */
    @Override
    public void setItemValueByNumber(String key, String number, int row) {
        IDataEntityProperty p = getProperty(key);
        DynamicObject owner = owner(key, row);
        String entity = p instanceof DynamicComplexProperty && owner != null ? ((DynamicComplexProperty) p).getRefEntity(owner) : null;
        List<DynamicObject> found = entity == null ? java.util.Collections.emptyList()
                : Query.load(entity, new QFilter[] {new QFilter("number", "=", number)}, null, 1);
        setValue(key, found.isEmpty() ? null : found.get(0), row);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The body is empty, so nothing is cached here. In the host, updateCache writes the model's
     * data to the page cache so that later requests see changes made directly on the bill object.
     */
    @Override
    public void updateCache() {
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }
}
