// Stand-in for the host platform: one row of a filter condition: a field, a compare type and values.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class SimpleFilterRow {
    private String fieldName;
    private String compareType;
    private List<Object> value = new ArrayList<>();

    public SimpleFilterRow() {
    }

    /** A row with its brackets (kept as given), compare type, field, join logic and values. */
    public SimpleFilterRow(String leftBracket, String compareType, String fieldName, String rightBracket, String logic,
            List<?> value) {
        this.compareType = compareType;
        this.fieldName = fieldName;
        this.logic = logic;
        this.value = new ArrayList<>(value);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<?> value) {
        this.value = new ArrayList<>(value);
    }

    /** How the row joins the one before it ("0": and, "1": or); kept as given. */
    private String logic;

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
