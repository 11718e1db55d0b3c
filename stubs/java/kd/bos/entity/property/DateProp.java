// Stand-in for the host platform: a date field.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    @Override
    public java.text.SimpleDateFormat getDateFormat() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd");
    }
}
