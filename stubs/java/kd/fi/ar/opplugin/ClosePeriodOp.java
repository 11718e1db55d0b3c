// Stand-in for the AR module: the close-period operation of the AR init (ar_init.closeperiod). Its plain effect:
// each init's current period moves to the period named by the option variable "reachperiod".
package kd.fi.ar.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.stub.Store;

public class ClosePeriodOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        Object reach = getOption().getVariableValue("reachperiod");
        for (DynamicObject init : e.getDataEntities()) {
            DynamicObject stored = Store.get(init.getDataEntityType().getName(), init.getPkValue());
            stored.set("curperiod", Store.ref("bd_period", reach));
            Store.save(stored);
        }
    }
}
