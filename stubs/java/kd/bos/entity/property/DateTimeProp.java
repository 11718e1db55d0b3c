// Stand-in for the host platform: a date and time field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateTimeProp extends DynamicSimpleProperty {
    public DateTimeProp() {
        propertyType = java.util.Date.class;
    }

    /** The format the field shows its value in. */
    public java.text.SimpleDateFormat getDateFormat() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
