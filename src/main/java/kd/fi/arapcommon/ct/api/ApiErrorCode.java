package kd.fi.arapcommon.ct.api;

/**
 * Error codes answered by the module's web APIs, each with its code and a short message.
 */
public enum ApiErrorCode {

    /** The close-period operation failed. */
    CLOSEPERIOD_007("CLOSEPERIOD_007", "结账失败"),

    /** No settle service is registered for the settle relation of a settle sync. */
    CTSETTLESYNC_001("CTSETTLESYNC_001", "结算关系对应的结算服务不存在"),

    /** The unsettle sync failed. */
    CTUNSETTLESYNC_002("CTUNSETTLESYNC_002", "反结算同步失败");

    /**
     * Every code here repeats its constant's name.
     */
    private final String code;
    private final String errorMsg;

    /**
     * The message is a fixed string, not loaded through ResManager, so it reads the same in every
     * language.
     */
    ApiErrorCode(String code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
