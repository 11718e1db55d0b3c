package kd.fi.arapcommon.enums;

/**
 * 结算日志执行状态
 */
public enum SettleLogExecStatusEnum {

    /**
     * 执行中
     */
    DOING("doing");

    private final String value;

    SettleLogExecStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
