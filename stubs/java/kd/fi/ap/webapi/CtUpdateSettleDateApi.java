// Stand-in for the AP module: its web API "/v2/ap/ctUpdateSettleDate", which the group tenant calls when it moves
// the date of settle records: {settleRecordEntity, srcSettleRecordIdList, nonSrcIdsettleParamList, currentDate,
// updateDate}. The settle records here that the group's records made (srcsettlerecordid in the list), and those
// whose main bill and entry are the synced ids of a listed record (syncSysBillId, syncSysBillEntryId; none when 0),
// get the new settle date.
package kd.fi.ap.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.bos.stub.TenantApis;
import kd.bos.stub.Values;

public class CtUpdateSettleDateApi {
    public Map<String, Object> post(Map<String, Object> body) {
        String entity = String.valueOf(body.get("settleRecordEntity"));
        Date date = Values.toDate(body.get("updateDate"));
        List<Long> srcIds = new ArrayList<>();
        for (Object id : (Collection<?>) body.get("srcSettleRecordIdList")) {
            srcIds.add(Values.toLong(id));
        }
        List<String> synced = new ArrayList<>();
        for (Object p : (Collection<?>) body.get("nonSrcIdsettleParamList")) {
            Map<?, ?> param = (Map<?, ?>) p;
            if (Values.toLong(param.get("syncSysBillId")) == 0L) {
                continue; // a zero id matches nothing
            }
            synced.add(Values.toLong(param.get("syncSysBillId")) + "/" + Values.toLong(param.get("syncSysBillEntryId")));
        }
        List<Object> updated = new ArrayList<>();
        for (DynamicObject record : Store.all(entity)) {
            if (srcIds.contains(record.getLong("srcsettlerecordid"))
                    || synced.contains(record.getLong("mainbillid") + "/" + record.getLong("mainbillentryid"))) {
                record.set("settledate", date);
                Store.save(record);
                updated.add(record.getPkValue());
            }
        }
        return TenantApis.result(true, null, updated);
    }
}
