// Stand-in for the AR module: the reopen (anti-close) operation plug-in of ar_closeaccount; it gives the shared
// reopen operation (AntiCloseAccountBaseOp) its entity.
package kd.fi.ar.opplugin;

import kd.fi.arapcommon.opplugin.AntiCloseAccountBaseOp;

public class ArAntiCloseAccountOp extends AntiCloseAccountBaseOp {
    @Override
    protected String getCloseAccountEntity() {
        return "ar_closeaccount";
    }
}
