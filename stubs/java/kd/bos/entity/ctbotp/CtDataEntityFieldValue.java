// Stand-in for the host platform: the value of a handed-over field: text, or a base data value.
package kd.bos.entity.ctbotp;

public class CtDataEntityFieldValue {
    private String value;
    private CtDataBaseDataValue baseDataValue;

    public String getValue() { return value; }
    public void setValue(String v) { value = v; }
    public CtDataBaseDataValue getBaseDataValue() { return baseDataValue; }
    public void setBaseDataValue(CtDataBaseDataValue v) { baseDataValue = v; }
}
