// Stand-in for the AP module: its web API "/v2/ap/queryWoffBill", which the group tenant calls to learn the numbers
// of the write-off bills here: {busBillEntity, sourcebillnoSet, srcsysFinbillidSet}. One row per entry of each
// adjusting bill of that entity whose sourcebillno is in the set (and, when the id set is not empty, whose
// srcfinbillid is in it), in store order: {id, billno, sourcebillno, e_srcentryid, srcfinbillid}, all as text.
package kd.fi.ap.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.bos.stub.TenantApis;

public class QueryWoffBillApi {
    public Map<String, Object> post(Map<String, Object> body) {
        Collection<?> billnos = (Collection<?>) body.get("sourcebillnoSet");
        List<String> finIds = new ArrayList<>();
        for (Object id : (Collection<?>) body.get("srcsysFinbillidSet")) {
            finIds.add(String.valueOf(id));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (DynamicObject bill : Store.all(String.valueOf(body.get("busBillEntity")))) {
            if (!bill.getBoolean("isadjust") || !billnos.contains(bill.getString("sourcebillno"))
                    || (!finIds.isEmpty() && !finIds.contains(bill.getString("srcfinbillid")))) {
                continue;
            }
            for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
                Map<String, String> row = new HashMap<>();
                row.put("id", bill.getString("id"));
                row.put("billno", bill.getString("billno"));
                row.put("sourcebillno", bill.getString("sourcebillno"));
                row.put("e_srcentryid", entry.getString("e_srcentryid"));
                row.put("srcfinbillid", bill.getString("srcfinbillid"));
                rows.add(row);
            }
        }
        return TenantApis.result(true, null, rows);
    }
}
