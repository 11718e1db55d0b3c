// Stand-in for the host platform: the runner. It reads a scenario file (JSON): "data" (rows per entity, loaded into
// the store) and then "steps", each one of
//   {"operation": "<op key>", "entity": "<entity>", "bills": [rows] | "ids": [ids], "option": {name: value}}
//   {"api": "<path>", "params": {name: value}}
//   {"service": "<class>", "method": "<name>", "args": [values]}   (a public static method, or one of a new instance)
//   {"service": "<class>", "new": [values], "method": "<name>", "args": [values]}   (on an instance made with those)
//   {"print": "<entity>"}
// and prints each step's result as one line of JSON.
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
        for (Object line : run(JSON.parseObject(text, Feature.OrderedField))) {
            out.println(JSON.toJSONString(line, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
        }
    }

    /** Loads the scenario's data, runs its steps and answers each step's result. */
    public static List<Object> run(JSONObject scenario) {
        JSONObject data = scenario.getJSONObject("data");
        if (data != null) {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                for (DynamicObject row : rows(e.getKey(), (JSONArray) e.getValue())) {
                    Store.save(row);
                }
            }
        }
        List<Object> results = new ArrayList<>();
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            results.add(step(steps.getJSONObject(i)));
        }
        return results;
    }

    public static Object step(JSONObject step) {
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
        return out;
    }

    private static List<DynamicObject> rows(String entity, JSONArray json) {
        List<DynamicObject> rows = new ArrayList<>();
        for (int i = 0; json != null && i < json.size(); i++) {
            rows.add(Store.fromJson(EntityMetadataCache.getDataEntityType(entity), json.getJSONObject(i)));
        }
        return rows;
    }

    /** A step's answer as plain JSON: rows by Store.toJson, operation results by toJson, containers inside out. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject || v instanceof DynamicObjectCollection) {
            return Store.toJson(v);
        }
        if (v instanceof OperationResult) {
            return toJson((OperationResult) v);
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
        if (v.getClass().getName().startsWith("kd.fi.") && !(v instanceof Enum)) {
            // an own bean property by property, so that rows inside it print as rows
            JSONObject o = new JSONObject(true);
            for (com.alibaba.fastjson.util.FieldInfo f : com.alibaba.fastjson.util.TypeUtils.computeGetters(v.getClass(), null, true)) {
                try {
                    o.put(f.name, plain(f.get(v)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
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
