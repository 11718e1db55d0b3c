/*
 * Decides whether a bill status may change: config isCtrlAuditPropertyChanged is read once per
 * instance and cached. When it is unset or "true", only statuses "A" and "B" pass; otherwise every
 * status passes.
 */
package kd.fi.arapcommon.service;

import kd.fi.arapcommon.util.StdConfig;
import kd.sdk.annotation.SdkDeprecated;

public class BillStatusCtrlService {
    private boolean firstExecute = true;
    private boolean isCtrl;

    @SdkDeprecated
    public boolean isCanChange(String status) {
        if (firstExecute) {
            String isCtrlAuditPropertyChanged = StdConfig.get("isCtrlAuditPropertyChanged");
            isCtrl = isCtrlAuditPropertyChanged == null ? true : "true".equals(isCtrlAuditPropertyChanged);
            firstExecute = false;
        }
        if (isCtrl)
            return "A".equals(status) || "B".equals(status);
        return true;
    }
}
