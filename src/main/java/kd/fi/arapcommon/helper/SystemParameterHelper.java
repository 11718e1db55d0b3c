package kd.fi.arapcommon.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Reads the AR, AP and other apps' parameters of an organisation.
 */
public class SystemParameterHelper {

    private static final String AR_APP = "ar";
    private static final String AP_APP = "ap";
    private static final String CAS_APP = "cas";

    public static Object getARAppParameter(long orgId, String key) {
        return getAppParameter(AR_APP, orgId, key);
    }

    public static Object getAPAppParameter(long orgId, String key) {
        return getAppParameter(AP_APP, orgId, key);
    }

    public static Object getAppParameter(String appId, long orgId, String key) {
        // Values come from the app's parameter cache, per organisation.
        return SystemParamServiceHelper.loadAppParameterFromCache(appId, orgId, key);
    }

    /**
     * The AR (isAr) or AP parameter of each organisation, keyed by organisation; an organisation whose
     * parameter is not set maps to null.
     */
    public static Map<Long, Object> batchGetAppParameter(boolean isAr, List<Long> orgIds, String key) {
        // One lookup per organisation. An organisation listed twice gives one key.
        Map<Long, Object> values = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            values.put(orgId, getAppParameter(isAr ? AR_APP : AP_APP, orgId, key));
        }
        return values;
    }

    /**
     * The AR (isAr) or AP parameters of each organisation, keyed by organisation and then by parameter key.
     */
    public static Map<Long, Map<String, Object>> batchGetAppParameters(boolean isAr, List<Long> orgIds,
            String... keys) {
        Map<Long, Map<String, Object>> values = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            // Each organisation gets its own map. A key that is not set maps to null.
            Map<String, Object> orgValues = new HashMap<>(keys.length);
            for (String key : keys) {
                orgValues.put(key, getAppParameter(isAr ? AR_APP : AP_APP, orgId, key));
            }
            values.put(orgId, orgValues);
        }
        return values;
    }

    /**
     * An AR switch parameter of the organisation; false when it is not set.
     */
    public static Boolean getARBooleanParam(long orgId, String key) {
        return toBoolean(getARAppParameter(orgId, key));
    }

    /**
     * An AP switch parameter of the organisation; false when it is not set.
     */
    public static Boolean getAPBooleanParam(long orgId, String key) {
        return toBoolean(getAPAppParameter(orgId, key));
    }

    /**
     * A cashier parameter of the organisation, or null when it is not set.
     */
    public static Object getCasParam(Long orgId, String key) {
        // orgId must not be null, because it is unboxed to long.
        return getAppParameter(CAS_APP, orgId, key);
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any text that reads "true", ignoring case, is true. For example, "TRUE" gives true,
        // while "1", other text or null give false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Sets AR (isAr) or AP parameters of an organisation, key to value.
     */
    public static void setSystemParameter(boolean isAr, long orgId, Map<String, Object> params) {
        // Only the keys in the map are passed to saveAppParameter.
        SystemParamServiceHelper.saveAppParameter(isAr ? AR_APP : AP_APP, orgId, params);
    }

    /** Whether the organisation settles by payment plan rows (settle mode "2" of ar_003 / ap_003). */
    public static boolean isPlanSettle(long orgId, boolean isAr) {
        // The mode is compared as text, so a stored number 2 and a string "2" both mean plan
        // settling.
        Object settleModel = isAr ? getARAppParameter(orgId, "ar_003") : getAPAppParameter(orgId, "ap_003");
        return settleModel != null && "2".equals(settleModel.toString());
    }
}
