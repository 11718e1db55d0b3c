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

    public static Object getARAppParameter(long orgId, String key) {
        return getAppParameter(AR_APP, orgId, key);
    }

    public static Object getAPAppParameter(long orgId, String key) {
        return getAppParameter(AP_APP, orgId, key);
    }

    public static Object getAppParameter(String appId, long orgId, String key) {
        return SystemParamServiceHelper.loadAppParameterFromCache(appId, orgId, key);
    }

    /**
     * One AR or AP parameter of several organisations.
     *
     * @return organisation id to the parameter's value (null when the organisation has none)
     */
    public static Map<Long, Object> batchGetAppParameter(boolean isAr, List<Long> orgIds, String key) {
        Map<Long, Object> values = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            values.put(orgId, getAppParameter(isAr ? AR_APP : AP_APP, orgId, key));
        }
        return values;
    }

    /**
     * True when the organisation settles by plan rows: its AR or AP settle model (ar_003 / ap_003) is "2" ("1"
     * settles by detail rows).
     */
    public static boolean isPlanSettle(long orgId, boolean isAr) {
        Object settleModel = isAr ? getARAppParameter(orgId, "ar_003") : getAPAppParameter(orgId, "ap_003");
        return settleModel != null && "2".equals(settleModel.toString());
    }
}
