// Stand-in for the AP module: the month-end close operation plug-in of ap_closeaccount; it gives the shared close
// operation (CloseAccountBaseOp) its entity.
package kd.fi.ap.opplugin;

import kd.fi.arapcommon.opplugin.CloseAccountBaseOp;

public class ApCloseAccountOp extends CloseAccountBaseOp {
    @Override
    protected String getCloseAccountEntity() {
        return "ap_closeaccount";
    }
}
