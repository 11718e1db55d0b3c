// Stand-in for the AR module: the unaudit operation of the AR finance bill (ar_finarbill.unaudit). In the
// operation's transaction it re-occupies the estimated receivables' unwritten-off quantity and amounts that the
// written-off bills gave back (BusWrittenOffWoffFromFinar).
package kd.fi.ar.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.arapcommon.service.buswoff.BusWrittenOffWoffFromFinar;

public class FinArBillUnAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject bill : e.getDataEntities()) {
            ids.add(bill.getLong("id"));
        }
        new BusWrittenOffWoffFromFinar().unAuditWoff(ids);
    }
}
