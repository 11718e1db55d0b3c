// Stand-in for the AP module: the unsettle operation of AP settle records (ap_settlerecord.unsettle). Its plain
// effect: the records go to the AP unsettle service, which hands them to their relation's settle algorithm.
package kd.fi.ap.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.ap.mservice.api.settle.ApUnSettleServiceImpl;

public class SettleRecordUnSettleOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject record : e.getDataEntities()) {
            ids.add((Long) record.getPkValue());
        }
        new ApUnSettleServiceImpl().unSettleBySettleRecordId(ids);
    }
}
