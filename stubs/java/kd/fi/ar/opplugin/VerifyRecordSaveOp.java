// Stand-in for the AR module: the save of AR verification records (ar_verifyrecord.save). The write-back of the
// verified amounts to the bills runs as a distributed transaction (scene and business type "ar_verify") through
// the shared ECServiceHelper, with the records' ids and their bills' ids as its business info; its branch is the
// AR module's VerifyWriteBackECService.
package kd.fi.ar.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.kdtx.common.CommonParam;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;

public class VerifyRecordSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<Object> recordIds = new ArrayList<>();
        List<Object> pks = new ArrayList<>();
        for (DynamicObject record : e.getDataEntities()) {
            recordIds.add(record.getPkValue());
            pks.add(record.getPkValue());
            pks.add(record.getLong("billid"));
        }
        CommonParam param = new CommonParam();
        param.put("recordIds", recordIds);
        ECServiceHelper.beginAndRegisterWithBusInfo("ar_verify", "", "fi", "ar", "VerifyWriteBackECService", param, "",
                pks);
    }
}
