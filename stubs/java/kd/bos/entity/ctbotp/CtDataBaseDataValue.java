// Stand-in for the host platform: a handed-over base data value: id and number.
package kd.bos.entity.ctbotp;

public class CtDataBaseDataValue {
    private String id;
    private String number;

    public String getId() { return id; }
    public void setId(String v) { id = v; }
    public String getNumber() { return number; }
    public void setNumber(String v) { number = v; }
}
