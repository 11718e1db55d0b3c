// Stand-in for the host platform: a public service call from the runner. It calls the named public method of
// the class (static, or on a new instance made with the no-argument constructor), with the arguments converted
// to the method's parameter types; the first method of that name and number of parameters is taken. An argument
// {"$bill": "<entity>", "id": n} is the stored bill with that id; with "ids": [...] the stored bills, with
// "rows": [...] bills made from the rows and not stored.
package kd.bos.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

public final class Services {
    private Services() {
    }

    public static Object call(String className, String methodName, JSONArray args) {
        args = storedBills(args);
        int n = args == null ? 0 : args.size();
        try {
            Class<?> cls = Class.forName(className);
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == n) {
                    Object[] values = new Object[n];
                    for (int i = 0; i < n; i++) {
                        values[i] = TypeUtils.cast(args.get(i), m.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                    }
                    Object target = Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
                    return m.invoke(target, values);
                }
            }
            throw new IllegalArgumentException("no public method " + methodName + " with " + n + " parameters in " + className);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the named public method on a new instance made by the public constructor taking ctorArgs. */
    public static Object call(String className, JSONArray ctorArgs, String methodName, JSONArray args) {
        if (hasBillRef(ctorArgs) || hasBillRef(args)) {
            return call(className, storedBills(ctorArgs), methodName, storedBills(args));
        }
        int k = ctorArgs == null ? 0 : ctorArgs.size();
        int n = args == null ? 0 : args.size();
        try {
            Class<?> cls = Class.forName(className);
            Object target = null;
            java.lang.reflect.Constructor<?>[] ctors = cls.getConstructors();
            // a constructor whose parameter types take the given values as they are comes first
            java.util.Arrays.sort(ctors, java.util.Comparator.comparing(c -> !takesAsIs(c.getParameterTypes(), ctorArgs)));
            for (java.lang.reflect.Constructor<?> c : ctors) {
                if (c.getParameterCount() == k) {
                    Object[] values = new Object[k];
                    for (int i = 0; i < k; i++) {
                        values[i] = TypeUtils.cast(ctorArgs.get(i), c.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                    }
                    target = c.newInstance(values);
                    break;
                }
            }
            if (target == null) {
                throw new IllegalArgumentException("no public constructor with " + k + " parameters in " + className);
            }
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == n) {
                    Object[] values = new Object[n];
                    for (int i = 0; i < n; i++) {
                        values[i] = TypeUtils.cast(args.get(i), m.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                    }
                    return m.invoke(target, values);
                }
            }
            throw new IllegalArgumentException("no public method " + methodName + " with " + n + " parameters in " + className);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean takesAsIs(Class<?>[] types, JSONArray values) {
        for (int i = 0; values != null && i < types.length && i < values.size(); i++) {
            Object v = values.get(i);
            Class<?> t = types[i] == boolean.class ? Boolean.class : types[i];
            if (v != null && !t.isInstance(v) && !(v instanceof Number && (types[i].isPrimitive() || Number.class.isAssignableFrom(t)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An argument {"$bill": "<entity>", "id": n} stands for the stored bill with that id, loaded whole (as the
     * host hands a loaded bill to a service); other arguments stay as they are.
     */
    private static boolean hasBillRef(JSONArray values) {
        for (int i = 0; values != null && i < values.size(); i++) {
            if (values.get(i) instanceof com.alibaba.fastjson.JSONObject && values.getJSONObject(i).containsKey("$bill")) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray storedBills(JSONArray values) {
        if (values == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (Object v : values) {
            if (v instanceof com.alibaba.fastjson.JSONObject && ((com.alibaba.fastjson.JSONObject) v).containsKey("$bill")) {
                com.alibaba.fastjson.JSONObject ref = (com.alibaba.fastjson.JSONObject) v;
                String entity = ref.getString("$bill");
                if (ref.containsKey("ids")) {
                    JSONArray ids = ref.getJSONArray("ids");
                    kd.bos.dataentity.entity.DynamicObject[] bills = new kd.bos.dataentity.entity.DynamicObject[ids.size()];
                    for (int i = 0; i < bills.length; i++) {
                        bills[i] = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(ids.get(i), entity);
                    }
                    v = bills;
                } else if (ref.containsKey("rows")) {
                    JSONArray rows = ref.getJSONArray("rows");
                    kd.bos.dataentity.entity.DynamicObject[] bills = new kd.bos.dataentity.entity.DynamicObject[rows.size()];
                    for (int i = 0; i < bills.length; i++) {
                        bills[i] = Store.fromJson(kd.bos.entity.EntityMetadataCache.getDataEntityType(entity), rows.getJSONObject(i));
                    }
                    v = bills;
                } else {
                    v = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(ref.get("id"), entity);
                }
            }
            result.add(v);
        }
        return result;
    }
}
