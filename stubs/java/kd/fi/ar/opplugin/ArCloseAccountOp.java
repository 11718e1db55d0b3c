// Stand-in for the AR module: the month-end close operation plug-in of ar_closeaccount; it gives the shared close
// operation (CloseAccountBaseOp) its entity.
package kd.fi.ar.opplugin;

import kd.fi.arapcommon.opplugin.CloseAccountBaseOp;

public class ArCloseAccountOp extends CloseAccountBaseOp {
    @Override
    protected String getCloseAccountEntity() {
        return "ar_closeaccount";
    }
}
