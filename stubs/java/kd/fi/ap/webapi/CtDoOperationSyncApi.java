// Stand-in for the AP module: its web API "/v2/ap/ctDoOperationSync", which a partner tenant calls to run an
// operation on bills here: {operateKey, entityKey, ids}. The operation runs with the option variable ctSyncOp
// "true" (so its own sync back does not start again) and, as the source's call, ischeckctbotplk "false" (no link
// check); a failure answers status false with the errors.
package kd.fi.ap.webapi;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Operations;
import kd.bos.stub.TenantApis;

public class CtDoOperationSyncApi {
    public Map<String, Object> post(Map<String, Object> body) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ctSyncOp", "true");
        option.setVariableValue("ischeckctbotplk", "false");
        Object[] ids = ((Collection<?>) body.get("ids")).toArray();
        OperationResult r = Operations.execute(String.valueOf(body.get("operateKey")), String.valueOf(body.get("entityKey")),
                ids, option);
        return TenantApis.result(r.isSuccess(), TenantApis.message(r), r.getSuccessPkIds());
    }
}
