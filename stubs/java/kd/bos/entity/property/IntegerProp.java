// Stand-in for the host platform: an integer field, such as a row's seq (0 by default).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class IntegerProp extends DynamicSimpleProperty {
    public IntegerProp() {
        propertyType = Integer.class;
    }

    public Object getDefaultValue() {
        return 0;
    }
}
