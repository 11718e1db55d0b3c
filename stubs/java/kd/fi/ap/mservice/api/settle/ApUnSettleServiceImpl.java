// Stand-in for the AP module: the AP unsettle service (key apunsettle). It loads the settle records asked for
// and hands each settle relation's records to that relation's settle algorithm (SettleServiceFactory), which
// deletes them; the answer lists the unsettled record ids.
package kd.fi.ap.mservice.api.settle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.settle.IUnSettleService;
import kd.fi.arapcommon.factory.SettleServiceFactory;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.service.helper.SettleRecordOpHelper;
import kd.fi.arapcommon.vo.UnSettleParam;

public class ApUnSettleServiceImpl implements IUnSettleService {
    @Override
    public SettleResult unSettleByBillId(String entityKey, Set<Long> settledBillIds) {
        return unSettleBySettleRecordFilter(new QFilter[] {new QFilter("mainbillid", "in", settledBillIds)});
    }

    @Override
    public SettleResult unSettleByBillNo(String entityKey, Set<String> settledBillNos) {
        return unSettleBySettleRecordFilter(new QFilter[] {new QFilter("mainbillnum", "in", settledBillNos)});
    }

    @Override
    public SettleResult unSettleBySettleRecordId(Set<Long> settleRecordIds) {
        return unSettleBySettleRecordFilter(new QFilter[] {new QFilter("id", "in", settleRecordIds)});
    }

    @Override
    public SettleResult unSettleBySettleRecordFilter(QFilter[] qFilters) {
        DynamicObject[] records = BusinessDataServiceHelper.load("ap_settlerecord",
                CommonSettleServiceHelper.getSettleRecordSelector(), qFilters);
        List<Object> pks = new ArrayList<>();
        UnSettleParam param = new UnSettleParam();
        for (Map.Entry<String, List<DynamicObject>> e : SettleRecordOpHelper.classfySettleRecord(records).entrySet()) {
            SettleServiceFactory.getService(e.getKey()).unSettle(e.getValue().toArray(new DynamicObject[0]), param);
            e.getValue().forEach(r -> pks.add(r.getPkValue()));
        }
        SettleResult result = new SettleResult();
        result.setSettleRecordPKs(pks);
        return result;
    }
}
