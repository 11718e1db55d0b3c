// Stand-in for the host platform: the runner. It reads a scenario file (JSON): "data" (rows per entity, loaded into
// the store) and then "steps", each one of
//   {"operation": "<op key>", "entity": "<entity>", "bills": [rows] | "ids": [ids], "option": {name: value}}
//   {"api": "<path>", "params": {name: value}}
//   {"service": "<class>", "method": "<name>", "args": [values]}   (a public static method, or one of a new instance)
//   {"service": "<class>", "new": [values], "method": "<name>", "args": [values]}   (on an instance made with those)
//   {"form": "<form id>", "bill": {row} | "pk": id, "params": {custom params}, "events": [...]}   (see FormView)
//   {"list": "<list form id>", "params": {...}, "orgs": [ids], "events": [...]}   (see kd.bos.mvc.list.ListView)
//   {"import": "<entity>", "bills": [rows]}   (see Imports)
//   {"report": "<form id>", "filter": {item: value}}   (see Reports)
//   {"print": "<entity>"}
// A service argument {"entity": "<entity>", "ids": [ids]} is given as the stored rows (or the first one); the
// step's answer then also shows those rows as they are after the call.
// Each step's result is printed as one line of JSON. For the collaboration between tenants, "tenants" holds data per
// tenant ({"<tenant id>": {"<entity>": [rows]}}) and "everyTenant" rows loaded into each of those tenants' stores; a
// step with "tenant" runs in that tenant; an operation step may pick stored bills by field values with
// "select": {"<field>": value} instead of "ids".
package kd.bos.stub;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

public final class HostRunner {
    private HostRunner() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: HostRunner <scenario.json>");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        JSONObject scenario = JSON.parseObject(text, Feature.OrderedField);
        load(scenario);
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            Object line;
            try {
                line = step(steps.getJSONObject(i));
            } catch (RuntimeException | Error e) {
                // a step the host refuses with an error (or any other failure) shows that error as its result
                JSONObject error = new JSONObject(true);
                error.put("step", i + 1);
                error.put("error", e.getClass().getSimpleName() + ": " + e.getMessage());
                line = error;
            }
            out.println(JSON.toJSONString(line, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
        }
    }

    /** Loads the scenario's data, runs its steps and answers each step's result. */
    public static List<Object> run(JSONObject scenario) {
        load(scenario);
        List<Object> results = new ArrayList<>();
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            results.add(step(steps.getJSONObject(i)));
        }
        return results;
    }

    /** Loads the scenario's data: "data" into the current tenant, "tenants" and "everyTenant" into each tenant. */
    private static void load(JSONObject scenario) {
        JSONObject data = scenario.getJSONObject("data");
        if (data != null) {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                for (DynamicObject row : rows(e.getKey(), (JSONArray) e.getValue())) {
                    Store.save(row);
                }
            }
        }
        JSONObject tenants = scenario.getJSONObject("tenants");
        JSONObject every = scenario.getJSONObject("everyTenant");
        for (Map.Entry<String, Object> t : tenants == null ? new JSONObject().entrySet() : tenants.entrySet()) {
            Tenants.read(t.getKey(), () -> {
                for (JSONObject part : new JSONObject[] {every, (JSONObject) t.getValue()}) {
                    for (Map.Entry<String, Object> e : part == null ? new JSONObject().entrySet() : part.entrySet()) {
                        for (DynamicObject row : rows(e.getKey(), (JSONArray) e.getValue())) {
                            Store.save(row);
                        }
                    }
                }
                return null;
            });
        }
    }

    public static Object step(JSONObject step) {
        if (step.containsKey("tenant")) {
            JSONObject inner = new JSONObject(true);
            inner.putAll(step);
            String tenant = (String) inner.remove("tenant");
            JSONObject out = new JSONObject(true);
            out.put("tenant", tenant);
            out.putAll((JSONObject) Tenants.read(tenant, () -> step(inner)));
            return out;
        }
        if (step.containsKey("select")) {
            JSONArray ids = new JSONArray();
            for (DynamicObject row : Store.all(step.getString("entity"))) {
                boolean match = true;
                for (Map.Entry<String, Object> f : step.getJSONObject("select").entrySet()) {
                    match &= Values.equal(Values.plain(row.get(f.getKey())), f.getValue());
                }
                if (match) {
                    ids.add(row.getPkValue());
                }
            }
            JSONObject inner = new JSONObject(true);
            inner.putAll(step);
            inner.remove("select");
            inner.put("ids", ids);
            return step(inner);
        }
        if (step.containsKey("service")) {
            storedRows(step);
        }
        JSONObject out = new JSONObject(true);
        if (step.containsKey("operation")) {
            String entity = step.getString("entity");
            OperateOption option = OperateOption.create();
            JSONObject vars = step.getJSONObject("option");
            if (vars != null) {
                vars.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
            }
            OperationResult result = step.containsKey("ids")
                    ? Operations.execute(step.getString("operation"), entity, step.getJSONArray("ids").toArray(), option)
                    : Operations.execute(step.getString("operation"), entity,
                            rows(entity, step.getJSONArray("bills")).toArray(new DynamicObject[0]), option);
            out.put("operation", step.getString("operation"));
            out.put("entity", entity);
            out.put("result", toJson(result));
        } else if (step.containsKey("api")) {
            out.put("api", step.getString("api"));
            out.put("result", plain(Apis.call(step.getString("api"), step.getJSONObject("params"))));
        } else if (step.containsKey("service") && step.containsKey("new")) {
            out.put("service", step.getString("service") + "." + step.getString("method"));
            out.put("result", plain(Services.call(step.getString("service"), step.getJSONArray("new"),
                    step.getString("method"), step.getJSONArray("args"))));
        } else if (step.containsKey("service")) {
            out.put("service", step.getString("service") + "." + step.getString("method"));
            out.put("result", plain(Services.call(step.getString("service"), step.getString("method"),
                    step.getJSONArray("args"))));
        } else if (step.containsKey("form")) {
            out.put("form", step.getString("form"));
            out.put("view", FormView.run(step));
        } else if (step.containsKey("list")) {
            out.put("list", step.getString("list"));
            out.put("view", kd.bos.mvc.list.ListView.run(step));
        } else if (step.containsKey("report")) {
            return Reports.run(step);
        } else if (step.containsKey("import")) {
            return Imports.run(step);
        } else if (step.containsKey("print")) {
            out.put("print", step.getString("print"));
            JSONArray rows = new JSONArray();
            for (DynamicObject row : Store.all(step.getString("print"))) {
                rows.add(Store.toJson(row));
            }
            out.put("rows", rows);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        if (step.containsKey("$rows")) {
            // The rows handed to the service, as they are after the call.
            out.put("rows", plain(step.get("$rows")));
        }
        return out;
    }

    /**
     * A service argument {"entity": e, "ids": [ids]} becomes the stored rows of those ids: a DynamicObject[], or
     * the first row where the called method (the one Services takes) has a DynamicObject parameter. The last
     * such argument is kept under "$rows" for the step's answer.
     */
    private static void storedRows(JSONObject step) {
        JSONArray args = step.getJSONArray("args");
        int n = args == null ? 0 : args.size();
        java.lang.reflect.Method method;
        try {
            method = Services.method(Class.forName(step.getString("service")), step.getString("method"), args);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (int i = 0; method != null && i < n; i++) {
            Object arg = args.get(i);
            if (arg instanceof JSONObject && ((JSONObject) arg).size() == 2 && ((JSONObject) arg).containsKey("entity")
                    && ((JSONObject) arg).containsKey("ids")) {
                JSONObject ref = (JSONObject) arg;
                List<DynamicObject> rows = new ArrayList<>();
                for (Object id : ref.getJSONArray("ids")) {
                    rows.add(Store.get(ref.getString("entity"), id));
                }
                args.set(i, method.getParameterTypes()[i] == DynamicObject.class ? rows.get(0)
                        : rows.toArray(new DynamicObject[0]));
                step.put("$rows", args.get(i));
            }
        }
    }

    private static List<DynamicObject> rows(String entity, JSONArray json) {
        List<DynamicObject> rows = new ArrayList<>();
        for (int i = 0; json != null && i < json.size(); i++) {
            rows.add(Store.fromJson(EntityMetadataCache.getDataEntityType(entity), json.getJSONObject(i)));
        }
        return rows;
    }

    /** The own beans being printed, by identity. */
    private static final java.util.Set<Object> PRINTING = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** A step's answer as plain JSON: rows by Store.toJson, operation results by toJson, containers inside out. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject || v instanceof DynamicObjectCollection) {
            return Store.toJson(v);
        }
        if (v instanceof OperationResult) {
            return toJson((OperationResult) v);
        }
        if (v instanceof kd.bos.algo.DataSet) {
            // A DataSet: its rows, each as an object of its columns.
            kd.bos.algo.DataSet ds = (kd.bos.algo.DataSet) v;
            JSONArray a = new JSONArray();
            for (kd.bos.algo.Row r : ds) {
                JSONObject o = new JSONObject(true);
                for (int i = 0; i < ds.getRowMeta().getFieldCount(); i++) {
                    o.put(ds.getRowMeta().getFieldName(i), plain(r.get(i)));
                }
                a.add(o);
            }
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject(true);
            ((Map<?, ?>) v).forEach((k, x) -> o.put(String.valueOf(k), plain(x)));
            return o;
        }
        if (v instanceof Iterable || v instanceof Object[]) {
            JSONArray a = new JSONArray();
            for (Object x : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (Iterable<?>) v) {
                a.add(plain(x));
            }
            return a;
        }
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof java.util.Date) {
            return v;
        }
        if (java.lang.reflect.Proxy.isProxyClass(v.getClass())) {
            // a proxy (as a factory may hand out a service) by the interfaces it implements
            JSONObject o = new JSONObject(true);
            o.put("proxy", plain(java.util.Arrays.stream(v.getClass().getInterfaces()).map(Class::getName).toArray()));
            return o;
        }
        if (v.getClass().getName().startsWith("kd.fi.") && !(v instanceof Enum)) {
            // an own bean by its class and property by property, so that rows inside it print as rows; a reference
            // back to a bean already being printed prints as its class
            if (!PRINTING.add(v)) {
                return v.getClass().getName();
            }
            JSONObject o = new JSONObject(true);
            o.put("class", v.getClass().getName());
            try {
                for (com.alibaba.fastjson.util.FieldInfo f : com.alibaba.fastjson.util.TypeUtils.computeGetters(v.getClass(), null, true)) {
                    o.put(f.name, plain(f.get(v)));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                PRINTING.remove(v);
            }
            return o;
        }
        Object json = JSON.toJSON(v);
        return json instanceof JSONObject ? plain(((JSONObject) json).getInnerMap()) : json;
    }

    public static JSONObject toJson(OperationResult result) {
        JSONObject o = new JSONObject(true);
        o.put("success", result.isSuccess());
        o.put("successPkIds", result.getSuccessPkIds());
        o.put("message", result.getMessage());
        JSONArray errors = new JSONArray();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            JSONObject e = new JSONObject(true);
            e.put("pk", info.getPkValue());
            e.put("level", info.getLevel());
            e.put("message", info.getMessage());
            errors.add(e);
        }
        o.put("errors", errors);
        return o;
    }
}
