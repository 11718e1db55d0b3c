package kd.fi.arapcommon.helper;

/**
 * Shared AR/AP helpers.
 */
public class ArApHelper {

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
}
