// Stand-in for the host platform: the value of a filter on a multi-select base-data field, with the property
// the filter joins through.
package kd.bos.orm.query;

import java.io.Serializable;

public class MultiBaseDataFilterValue implements Serializable {
    private String joinProperty;

    public String getJoinProperty() {
        return joinProperty;
    }

    public void setJoinProperty(String joinProperty) {
        this.joinProperty = joinProperty;
    }
}
