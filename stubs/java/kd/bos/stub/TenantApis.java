// Stand-in for the host platform: the web APIs a tenant answers, run in that tenant (see Tenants). A path
// "/v2/<app>/<rest>" goes to: the controller of this module that declares <rest> (kd.bos.stub.Apis); the host's
// generic bill APIs "/<entity>/getList" (rows by the "data" field filters, paged; references as <field>_id and
// <field>_number) and "/<entity>/batchSave" (rows saved by the save operation); another module's API bound in
// bindings.json under "webapis" (its public post(Map) method). Any other path answers a failure. The answer is a
// map {status, message, data} (and the controller's errorCode when it gives one); an error in the handler
// answers status false with its message.
package kd.bos.stub;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.result.CustomApiResult;

public final class TenantApis {
    private TenantApis() {
    }

    public static Map<String, Object> dispatch(String path, Map<String, Object> body) {
        JSONObject params = new JSONObject(true);
        if (body != null) {
            params.putAll(JSON.parseObject(JSON.toJSONString(body)));
        }
        String rest = path;
        if (path.startsWith("/v2/")) {
            int slash = path.indexOf('/', 4);
            rest = slash < 0 ? path : path.substring(slash);
        }
        try {
            Object answer = Apis.call(rest, params);
            if (answer != null) {
                return answer(answer);
            }
            String[] parts = rest.split("/");
            if (parts.length == 3 && "getList".equals(parts[2])) {
                return getList(parts[1], params);
            }
            if (parts.length == 3 && "batchSave".equals(parts[2])) {
                return batchSave(parts[1], params);
            }
            List<String> bound = Bindings.classes("webapis", path, "class");
            if (!bound.isEmpty()) {
                Object api = Bindings.create(bound.get(0));
                return answer(api.getClass().getMethod("post", Map.class).invoke(api, params));
            }
            return result(false, "no web API at " + path, null);
        } catch (InvocationTargetException e) {
            return result(false, e.getCause().getMessage(), null);
        } catch (RuntimeException | ReflectiveOperationException e) {
            return result(false, e.getMessage(), null);
        }
    }

    private static Map<String, Object> answer(Object answer) {
        if (answer instanceof CustomApiResult) {
            CustomApiResult<?> r = (CustomApiResult<?>) answer;
            Map<String, Object> map = result(r.getStatus(), r.getMessage(), r.getData());
            if (r.getErrorCode() != null) {
                map.put("errorCode", r.getErrorCode());
            }
            return map;
        }
        if (answer instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) answer;
            return map;
        }
        return result(true, null, answer);
    }

    public static Map<String, Object> result(boolean status, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> getList(String entity, JSONObject params) {
        JSONObject filter = params.getJSONObject("data");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject bill : Store.all(entity)) {
            boolean match = true;
            for (Map.Entry<String, Object> f : filter == null ? new JSONObject().entrySet() : filter.entrySet()) {
                Object want = f.getValue();
                Object have = bill.get(f.getKey());
                if (want instanceof Collection) {
                    boolean any = false;
                    for (Object w : (Collection<?>) want) {
                        any |= Values.equal(Values.plain(have), w);
                    }
                    match &= any;
                } else {
                    match &= Values.equal(Values.plain(have), want);
                }
            }
            if (match) {
                rows.add(flat(bill));
            }
        }
        int size = params.getIntValue("pageSize") > 0 ? params.getIntValue("pageSize") : rows.size();
        int page = Math.max(params.getIntValue("pageNo"), 1);
        int from = Math.min((page - 1) * size, rows.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))));
        data.put("totalCount", rows.size());
        return result(true, null, data);
    }

    private static Map<String, Object> flat(DynamicObject bill) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
            Object v = bill.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                continue;
            }
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                row.put(p.getName() + "_id", ref.getPkValue());
                row.put(p.getName() + "_number", ref.containsProperty("number") ? ref.getString("number") : null);
            } else {
                row.put(p.getName(), v instanceof Number && !(v instanceof Long) ? Values.toDecimal(v) : v);
            }
        }
        return row;
    }

    private static Map<String, Object> batchSave(String entity, JSONObject params) {
        JSONArray data = params.getJSONArray("data");
        List<DynamicObject> bills = new ArrayList<>();
        for (int i = 0; data != null && i < data.size(); i++) {
            bills.add(Store.fromJson(EntityMetadataCache.getDataEntityType(entity), data.getJSONObject(i)));
        }
        OperationResult r = Operations.execute("save", entity, bills.toArray(new DynamicObject[0]), null);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("successPkIds", r.getSuccessPkIds());
        return result(r.isSuccess(), message(r), out);
    }

    /** The distinct error messages of an operation result joined by "; " (its message when it has none), or null. */
    public static String message(OperationResult r) {
        java.util.Set<String> msgs = new java.util.LinkedHashSet<>();
        for (IOperateInfo info : r.getAllErrorOrValidateInfo()) {
            msgs.add(info.getMessage());
        }
        if (msgs.isEmpty() && r.getMessage() != null) {
            msgs.add(r.getMessage());
        }
        return msgs.isEmpty() ? null : String.join("; ", msgs);
    }
}
