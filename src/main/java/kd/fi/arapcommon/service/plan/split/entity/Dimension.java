package kd.fi.arapcommon.service.plan.split.entity;

/**
 * A split dimension offered by the split mapping: the detail entry field and its name.
 */
public class Dimension {

    private String dimensionKey;
    private String dimensionName;

    /**
     * Filled through the setters; both fields stay null until set.
     */
    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }
}
