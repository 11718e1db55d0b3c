// Stand-in for the host platform: an amount field, with the field that holds its currency (its control field;
// the schema gives none, and bills keep their currency in "currency").
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    private String controlPropName = "currency";

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
