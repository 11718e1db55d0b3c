// Stand-in for the host platform: licence checks. There is no licence here: every check answers "no licence".
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        return new LicenseCheckResult(false, "没有许可：" + groupNumber);
    }
}
