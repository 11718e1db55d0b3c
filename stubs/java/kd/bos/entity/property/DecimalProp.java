// Stand-in for the host platform: a decimal field (zero by default).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {
    public DecimalProp() {
        propertyType = java.math.BigDecimal.class;
    }

    public Object getDefaultValue() {
        return java.math.BigDecimal.ZERO;
    }
}
