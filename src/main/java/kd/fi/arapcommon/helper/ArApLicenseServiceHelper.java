package kd.fi.arapcommon.helper;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * Licence checks of the AR/AP apps.
 */
public class ArApLicenseServiceHelper {

    /**
     * Whether the app's licence covers the entity: the host's check of the app's licence group.
     *
     * @param appId  the app whose licence is checked
     * @param entity the entity used under it
     */
    public static LicenseCheckResult check(String appId, String entity) {
        return LicenseServiceHelper.checkPerformGroup(appId);
    }
}
