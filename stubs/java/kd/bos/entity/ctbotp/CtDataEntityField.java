// Stand-in for the host platform: a field of a handed-over bill: name, the base data it refers to (if any), value.
package kd.bos.entity.ctbotp;

public class CtDataEntityField {
    private String name;
    private String baseDataNumber;
    private CtDataEntityFieldValue value;

    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getBaseDataNumber() { return baseDataNumber; }
    public void setBaseDataNumber(String v) { baseDataNumber = v; }
    public CtDataEntityFieldValue getValue() { return value; }
    public void setValue(CtDataEntityFieldValue v) { value = v; }
}
