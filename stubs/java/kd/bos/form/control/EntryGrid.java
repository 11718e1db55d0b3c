// Stand-in for the host platform: the grid of an entry of the form's entity (its key is the entry's). Its columns
// are those its form binds ("grids"), else the entry's fields in schema order; the selected rows are recorded on its view, and a selection made by the
// user (the runner's {"grid": key, "select": [rows]}) reaches the row-click listeners. Column captions set by
// plug-ins are recorded too.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.FieldEdit;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> listeners = new ArrayList<>();
    private final Map<String, Object> state = new LinkedHashMap<>();
    private int[] selected = new int[0];

    public String getEntryKey() {
        return key;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public int[] getSelectRows() {
        return selected.clone();
    }

    /** Selects the rows (the focused row is the grid's current row). */
    public void selectRows(int[] rows, int focusRow) {
        selected = rows.clone();
        List<Integer> list = new ArrayList<>();
        for (int r : rows) {
            list.add(r);
        }
        state.put("selected", list);
        show(state);
    }

    public void selectRows(int row) {
        selectRows(new int[] {row}, row);
    }

    /** The user's selection of rows: selected, then a row click on the last one to the listeners. */
    public void userSelect(int[] rows) {
        selectRows(rows, rows.length == 0 ? -1 : rows[rows.length - 1]);
        for (RowClickEventListener listener : new ArrayList<>(listeners)) {
            listener.entryRowClick(new RowClickEvent(this, rows.length == 0 ? -1 : rows[rows.length - 1]));
        }
    }

    /** A column's property (such as its "header"), recorded under "columns". */
    @SuppressWarnings("unchecked")
    public void setColumnProperty(String column, String property, Object value) {
        Map<String, Object> columns = (Map<String, Object>) state.computeIfAbsent("columns", k -> new LinkedHashMap<>());
        Object v = value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
        columns.put(column + "." + property, v);
        show(state);
    }

    /**
     * The edit controls of the grid's columns: those the form's binding lists under "grids": {"<grid key>": [fields]},
     * else the entry's fields in schema order.
     */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> edits = new ArrayList<>();
        com.alibaba.fastjson.JSONObject grids = view instanceof kd.bos.stub.FormView
                ? ((kd.bos.stub.FormView) view).getBinding().getJSONObject("grids") : null;
        if (grids != null && grids.getJSONArray(key) != null) {
            for (Object column : grids.getJSONArray(key)) {
                FieldEdit edit = new FieldEdit();
                edit.setKey(column.toString());
                edit.setView(view);
                edits.add(edit);
            }
            return edits;
        }
        IDataEntityProperty entry = view.getModel().getDataEntityType().getProperty(key);
        DynamicObjectType type = ((DynamicCollectionProperty) entry)._collectionItemPropertyType;
        for (IDataEntityProperty p : type.getProperties()) {
            if (!"id".equals(p.getName()) && !"seq".equals(p.getName()) && !(p instanceof DynamicCollectionProperty)) {
                FieldEdit edit = new FieldEdit();
                edit.setKey(p.getName());
                edit.setView(view);
                edits.add(edit);
            }
        }
        return edits;
    }
}
