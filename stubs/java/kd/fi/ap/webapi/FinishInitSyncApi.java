// Stand-in for the AP module: its web API "/v2/ap/FinisAntFinshInit", which the group tenant calls to finish
// (isFinish "1") or reopen the initialisation of organisations here: {orgs: [org numbers], isFinish, entity}. The
// operation finishinit (or antifinishinit) runs on the init rows of those organisations with their bound plug-ins
// and validators; on success the rows' isfinishinit is set. A failure answers status false with the errors.
package kd.fi.ap.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Operations;
import kd.bos.stub.Store;
import kd.bos.stub.TenantApis;

public class FinishInitSyncApi {
    public Map<String, Object> post(Map<String, Object> body) {
        String entity = String.valueOf(body.get("entity"));
        boolean finish = "1".equals(String.valueOf(body.get("isFinish")));
        Collection<?> orgs = (Collection<?>) body.get("orgs");
        List<DynamicObject> inits = new ArrayList<>();
        for (DynamicObject init : Store.all(entity)) {
            if (orgs.contains(init.getString("org.number"))) {
                inits.add(init);
            }
        }
        OperationResult r = Operations.execute(finish ? "finishinit" : "antifinishinit", entity,
                inits.toArray(new DynamicObject[0]), null);
        for (Object pk : r.getSuccessPkIds()) {
            DynamicObject init = Store.get(entity, pk);
            init.set("isfinishinit", finish);
            Store.save(init);
        }
        return TenantApis.result(r.isSuccess(), TenantApis.message(r), r.getSuccessPkIds());
    }
}
