// Stand-in for the AP module: the reopen (anti-close) operation plug-in of ap_closeaccount; it gives the shared
// reopen operation (AntiCloseAccountBaseOp) its entity.
package kd.fi.ap.opplugin;

import kd.fi.arapcommon.opplugin.AntiCloseAccountBaseOp;

public class ApAntiCloseAccountOp extends AntiCloseAccountBaseOp {
    @Override
    protected String getCloseAccountEntity() {
        return "ap_closeaccount";
    }
}
