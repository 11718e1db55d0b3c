// Stand-in for the AR module: the audit operation of the AR financial bill (ar_finarbill.audit). After the bills
// are audited it starts their coordination to AP financial bills of the partner organisations
// (FinCoordinationService.coordination).
package kd.fi.ar.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.fi.arapcommon.service.fin.FinCoordinationService;

public class FinArBillAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        new FinCoordinationService(true).coordination(e.getDataEntities());
    }
}
