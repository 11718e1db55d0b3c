// Stand-in for the host platform: a check box field (false by default).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {
    public BooleanProp() {
        propertyType = Boolean.class;
    }

    public Object getDefaultValue() {
        return Boolean.FALSE;
    }
}
