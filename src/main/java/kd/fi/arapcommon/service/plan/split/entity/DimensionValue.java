package kd.fi.arapcommon.service.plan.split.entity;

/**
 * The value of one split dimension (a detail entry field) on a detail row.
 */
public class DimensionValue {

    private final String dimensionKey;
    private final Object dimensionValue;

    /**
     * The value is kept as an Object, since it holds whatever the detail field holds.
     */
    public DimensionValue(String dimensionKey, Object dimensionValue) {
        this.dimensionKey = dimensionKey;
        this.dimensionValue = dimensionValue;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public Object getDimensionValue() {
        return dimensionValue;
    }
}
