package kd.fi.arapcommon.service.settleconsole;

/**
 * A partner's name and the number of its bills listed in the settle console.
 */
public class AsstactCount {

    private final String name;
    /**
     * Not final, because the count is raised as more bills of the partner are found.
     */
    private int count;

    public AsstactCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
