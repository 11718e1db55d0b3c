// Stand-in for the host platform: a property holding a referenced row (a DynamicObject of another type).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {
    protected DynamicObjectType complexType;

    public DynamicComplexProperty() {
        propertyType = DynamicObject.class;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    /** The entity the reference points to for this owner row. */
    public String getRefEntity(DynamicObject owner) {
        return complexType == null ? null : complexType.getName();
    }
}
