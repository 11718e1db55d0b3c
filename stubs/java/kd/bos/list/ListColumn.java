// Stand-in for the host platform: a list column showing a field of the listed bills (a dotted path).
package kd.bos.list;

public class ListColumn implements IListColumn {
    private final String fieldKey;

    public ListColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    @Override
    public String getKey() {
        return fieldKey;
    }
}
