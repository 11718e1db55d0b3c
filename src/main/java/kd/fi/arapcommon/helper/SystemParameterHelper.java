package kd.fi.arapcommon.helper;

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
}
