// Stand-in for the host platform: a reference whose entity is named by another field of the row (such as asstact by asstacttype).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class ItemClassProp extends DynamicComplexProperty {
    private String typePropName;

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    public String getRefEntity(DynamicObject owner) {
        return owner.getString(typePropName);
    }
}
