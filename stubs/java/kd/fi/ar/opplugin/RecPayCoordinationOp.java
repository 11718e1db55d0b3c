// Stand-in for the AR module: the coordination operation of the AR financial bill (ar_finarbill.
// recpaycoordination). Its plain effect: each bill gets a counterpart AP financial bill (ap_finapbill) in the
// organisation its customer stands for (the customer's internal_company), with the same number and the source
// bill named.
package kd.fi.ar.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;

public class RecPayCoordinationOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject bill : e.getDataEntities()) {
            DynamicObject customer = Store.get("bd_customer", bill.getLong("asstact.id"));
            DynamicObject ap = new DynamicObject(Schema.type("ap_finapbill"));
            ap.set("billno", bill.getString("billno"));
            ap.set("org", Store.ref("bos_org", customer.getLong("internal_company.id")));
            ap.set("sourcebilltype", "ar_finarbill");
            ap.set("sourcebillid", bill.getPkValue());
            Store.save(ap);
        }
    }
}
