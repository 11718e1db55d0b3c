// Stand-in for the host platform: a text field (empty text by default).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {
    public TextProp() {
        propertyType = String.class;
    }

    public Object getDefaultValue() {
        return "";
    }
}
