// Stand-in for the host platform: the description of a dynamic text column while its cells are packed.
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc {
    private final String key;

    public DynamicTextColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
