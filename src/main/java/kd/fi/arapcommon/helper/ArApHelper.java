package kd.fi.arapcommon.helper;

import kd.fi.arapcommon.util.StdConfig;

/**
 * Shared AR/AP settings.
 */
public class ArApHelper {

    /** Rows a push takes at most when the setting {@code bos_max_push_rows} is not set. */
    private static final String DEFAULT_MAX_PUSH_ROWS = "10000";

    /**
     * The maximum number of rows one push may take: the setting {@code bos_max_push_rows}, or 10000.
     */
    public static String getMaxPushRows() {
        String rows = StdConfig.get("bos_max_push_rows");
        return rows == null ? DEFAULT_MAX_PUSH_ROWS : rows;
    }
}
