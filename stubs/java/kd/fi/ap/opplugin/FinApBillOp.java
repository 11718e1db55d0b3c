// Stand-in for the AP module: an operation plug-in of the AP finance bill (ap_finapbill) on the shared base (ArapBaseOp):
// exec-control validators, the EAS-bill unaudit check, the amount-scope check on save and submit, and the app
// permission check. On unaudit it re-occupies the estimated payables' unwritten-off quantity and amounts that the
// written-off bills gave back (BusWrittenOffWoffFromFinap), in the operation's transaction.
package kd.fi.ap.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.arapcommon.opplugin.ArapBaseOp;
import kd.fi.arapcommon.service.buswoff.BusWrittenOffWoffFromFinap;

public class FinApBillOp extends ArapBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if ("unaudit".equals(e.getOperationKey())) {
            Set<Long> ids = new HashSet<>();
            for (DynamicObject bill : e.getDataEntities()) {
                ids.add(bill.getLong("id"));
            }
            new BusWrittenOffWoffFromFinap().unAuditWoff(ids);
        }
    }
}
