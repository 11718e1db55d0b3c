package kd.fi.arapcommon.enums;

/**
 * The execution state of a settle-scheme log, stored in its executestatus field.
 */
public enum SettleLogExecStatusEnum {

    /**
     * The scheme is running.
     */
    DOING("DOING");

    private final String value;

    private SettleLogExecStatusEnum(String value) {
        // The stored executestatus holds this value, not the constant name.
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
