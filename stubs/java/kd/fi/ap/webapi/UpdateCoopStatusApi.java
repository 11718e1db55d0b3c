// Stand-in for the AP module: its web API "/v2/ap/updateCoopStatus", which the target tenant of a push calls to
// tell the source bills how their collaboration went: {billEntity, updateParam: {<bill id>: <status>}}. Each bill
// here gets the status in its "coopstatus"; a bill that is not here is left out.
package kd.fi.ap.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.bos.stub.TenantApis;

public class UpdateCoopStatusApi {
    public Map<String, Object> post(Map<String, Object> body) {
        String entity = String.valueOf(body.get("billEntity"));
        List<Object> updated = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) body.get("updateParam")).entrySet()) {
            DynamicObject bill = Store.get(entity, e.getKey());
            if (bill != null) {
                bill.set("coopstatus", String.valueOf(e.getValue()));
                Store.save(bill);
                updated.add(bill.getPkValue());
            }
        }
        return TenantApis.result(true, null, updated);
    }
}
