package kd.fi.arapcommon.helper;

import kd.fi.arapcommon.util.StdConfig;

/**
 * Small helpers shared by the AR and AP services.
 */
public class ArApHelper {

    /** Rows a push takes at most when the setting {@code bos_max_push_rows} is not set. */
    private static final String DEFAULT_MAX_PUSH_ROWS = "10000";

    /**
     * The exception's class and message on the first line, then one line per stack frame.
     */
    public static String getStackTraceMessage(Exception e) {
        StringBuilder sb = new StringBuilder();
        // A null message is written as the text null, e.g. "java.lang.IllegalStateException:null".
        sb.append(e.getClass().getName()).append(':').append(e.getMessage()).append('\n');
        for (StackTraceElement element : e.getStackTrace()) {
            sb.append(element).append('\n');
        }
        return sb.toString();
    }

    /**
     * An AR or AP parameter of an organisation.
     *
     * @param orgId organisation id
     * @param key parameter key
     * @param isAr true for the AR parameter, false for the AP one
     * @return the value, or null when not set
     */
    public static Object getParameter(Long orgId, String key, boolean isAr) {
        return isAr ? SystemParameterHelper.getARAppParameter(orgId, key)
                : SystemParameterHelper.getAPAppParameter(orgId, key);
    }

    /**
     * The maximum number of rows one push may take: the setting {@code bos_max_push_rows}, or 10000.
     */
    public static String getMaxPushRows() {
        String rows = StdConfig.get("bos_max_push_rows");
        // Kept as text because it is passed on as a custom push parameter.
        return rows == null ? DEFAULT_MAX_PUSH_ROWS : rows;
    }

    /**
     * The AR settle mode of the organisation (parameter ar_003): 1 settles by material (detail) rows, 2 by plan
     * rows. An organisation without the parameter settles by material rows.
     */
    public static Integer getArSettleParam(Long orgId) {
        return settleParam(SystemParameterHelper.getARAppParameter(orgId, "ar_003"));
    }

    /**
     * The AP settle mode of the organisation (parameter ap_003), as getArSettleParam.
     */
    public static Integer getApSettleParam(Long orgId) {
        return settleParam(SystemParameterHelper.getAPAppParameter(orgId, "ap_003"));
    }

    private static Integer settleParam(Object value) {
        // A missing or blank value means 1. The text is trimmed first, so " 2 " gives 2; a
        // non-numeric value throws NumberFormatException.
        return value == null || value.toString().trim().isEmpty() ? 1 : Integer.valueOf(value.toString().trim());
    }
}
