// Stand-in for the AR module: its web API "/v2/ar/ctPushInvoice", which another tenant calls to push invoices
// from AR finance bills of this tenant: {ids: [ar_finarbill ids]}. Each bill found here gets one stored
// "ar_invoice" (org, customer, amount and currency of the bill, its id and number as the source); the answer's
// data are the new invoice ids. No bill found answers a failure.
package kd.fi.ar.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.stub.Store;
import kd.bos.stub.TenantApis;

public class CtPushInvoiceApi {
    public Map<String, Object> post(Map<String, Object> body) {
        List<Object> made = new ArrayList<>();
        for (Object id : (List<?>) body.get("ids")) {
            DynamicObject bill = Store.get("ar_finarbill", id);
            if (bill == null) {
                continue;
            }
            DynamicObject invoice = new DynamicObject(EntityMetadataCache.getDataEntityType("ar_invoice"));
            invoice.set("id", Store.genId());
            invoice.set("org", bill.get("org"));
            invoice.set("asstact", bill.get("asstact"));
            invoice.set("currency", bill.get("currency"));
            invoice.set("recamount", bill.get("recamount"));
            invoice.set("sourcebilltype", "ar_finarbill");
            invoice.set("sourcebillid", bill.getPkValue());
            invoice.set("sourcebillno", bill.getString("billno"));
            Store.save(invoice);
            made.add(invoice.getPkValue());
        }
        return made.isEmpty() ? TenantApis.result(false, "no AR finance bill to push an invoice from", null)
                : TenantApis.result(true, null, made);
    }
}
