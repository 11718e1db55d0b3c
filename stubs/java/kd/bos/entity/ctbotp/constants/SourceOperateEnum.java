// Stand-in for the host platform: what started a push between tenants.
package kd.bos.entity.ctbotp.constants;

public enum SourceOperateEnum {
    EVENT("event"), MANUAL("manual");

    private final String value;

    SourceOperateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
