// Stand-in for the host platform's kd.bos.algo.RowMeta: the ordered columns of a DataSet;
// names are looked up case-insensitively.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public Field getField(String name) {
        return fields[getFieldIndex(name)];
    }

    public String getFieldName(int index) {
        return fields[index].getName();
    }

    public String getFieldAlias(int index) {
        return fields[index].getAlias();
    }

    /** Index of the named column (case-insensitive); throws when there is none. */
    public int getFieldIndex(String name) {
        int i = findFieldIndex(name);
        if (i < 0) {
            throw new IllegalArgumentException("No field '" + name + "' in " + this);
        }
        return i;
    }

    /** Index of the named column (case-insensitive), or -1. */
    public int findFieldIndex(String name) {
        if (name == null) {
            return -1;
        }
        String n = name.trim();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(n)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
