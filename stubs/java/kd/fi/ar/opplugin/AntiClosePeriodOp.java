// Stand-in for the AR module: the reopen-period operation of the AR init (ar_init.anticloseperiod). Each given
// row names an org and the period to go back to; the stored init of that org takes it as its current period.
package kd.fi.ar.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.stub.Store;

public class AntiClosePeriodOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject row : e.getDataEntities()) {
            String entity = row.getDataEntityType().getName();
            for (DynamicObject init : Store.all(entity)) {
                if (init.getLong("org.id") == row.getLong("org.id")) {
                    init.set("curperiod", Store.ref("bd_period", row.getLong("curperiod.id")));
                    Store.save(init);
                }
            }
        }
    }
}
