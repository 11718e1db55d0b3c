// Stand-in for the host platform: a long integer field, such as an id (0 by default).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class LongProp extends DynamicSimpleProperty {
    public LongProp() {
        propertyType = Long.class;
    }

    public Object getDefaultValue() {
        return 0L;
    }
}
