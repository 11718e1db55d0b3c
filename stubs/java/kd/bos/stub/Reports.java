// Stand-in for the host platform: the runner's report step. The query plug-in bound to the report form in
// bindings.json ("reports": {"<form id>": {"plugins": [class]}}) gets a query parameter whose filter holds the
// step's items: a value {"entity": e, "id": x} is that stored row, {"entity": e, "ids": [...]} those rows, any
// other value as it is. The answer holds the report's rows.
package kd.bos.stub;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;

public final class Reports {
    private Reports() {
    }

    public static JSONObject run(JSONObject step) {
        String form = step.getString("report");
        AbstractReportListDataPlugin plugin = Bindings.create(Bindings.classes("reports", form, "plugins").get(0));
        ReportQueryParam param = new ReportQueryParam();
        JSONObject filter = step.getJSONObject("filter");
        for (Map.Entry<String, Object> item : (filter == null ? new JSONObject() : filter).entrySet()) {
            param.getFilter().addFilterItem(item.getKey(), value(item.getValue()));
        }
        DataSet rows = plugin.query(param, null);
        JSONArray out = new JSONArray();
        for (Row row : rows) {
            JSONObject o = new JSONObject(true);
            for (int i = 0; i < rows.getRowMeta().getFieldCount(); i++) {
                o.put(rows.getRowMeta().getFieldName(i), row.get(i));
            }
            out.add(o);
        }
        JSONObject result = new JSONObject(true);
        result.put("report", form);
        result.put("rows", out);
        return result;
    }

    private static Object value(Object v) {
        if (v instanceof JSONObject && ((JSONObject) v).containsKey("entity")) {
            JSONObject ref = (JSONObject) v;
            String entity = ref.getString("entity");
            if (ref.containsKey("ids")) {
                DynamicObjectCollection rows = new DynamicObjectCollection(Schema.type(entity), null);
                for (Object id : ref.getJSONArray("ids")) {
                    rows.add(Store.get(entity, id));
                }
                return rows;
            }
            DynamicObject row = Store.get(entity, ref.get("id"));
            return row;
        }
        return v;
    }
}
