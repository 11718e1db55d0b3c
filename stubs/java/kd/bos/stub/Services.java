// Stand-in for the host platform: a public service call from the runner. It calls the named public method of
// the class (static, or on a new instance made with the no-argument constructor or the public constructor taking
// the given values), with the arguments converted to the method's parameter types; of the methods of that name and
// number of parameters, one whose parameter types take the given values as they are comes first. An argument
// {"$bill": "<entity>", "id": n} is the stored bill with that id; with "ids": [...] the stored bills, with
// "rows": [...] bills made from the rows and not stored.
package kd.bos.stub;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Comparator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class Services {
    private Services() {
    }

    public static Object call(String className, String methodName, JSONArray args) {
        return call(className, null, methodName, args);
    }

    /**
     * Calls the named public method; with ctorArgs on a new instance made by the public constructor taking those
     * values, else statically or on a new instance made by the no-argument constructor.
     */
    public static Object call(String className, JSONArray ctorArgs, String methodName, JSONArray args) {
        JSONArray values = storedBills(args);
        int n = values == null ? 0 : values.size();
        try {
            Class<?> cls = Class.forName(className);
            Method m = method(cls, methodName, values);
            if (m != null) {
                Object target = ctorArgs != null ? construct(cls, storedBills(ctorArgs))
                        : Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
                return m.invoke(target, cast(values, m.getGenericParameterTypes()));
            }
            throw new IllegalArgumentException("no public method " + methodName + " with " + n + " parameters in " + className);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The public method of that name and number of parameters that is called: one whose parameter types take the
     * values as they are comes first, then by its signature, so the choice is the same on each run.
     */
    static Method method(Class<?> cls, String methodName, JSONArray values) {
        int n = values == null ? 0 : values.size();
        return Arrays.stream(cls.getMethods()).filter(m -> m.getName().equals(methodName) && m.getParameterCount() == n)
                .min(Comparator.comparing((Method m) -> !takesAsIs(m.getParameterTypes(), values)).thenComparing(Method::toString))
                .orElse(null);
    }

    private static Object construct(Class<?> cls, JSONArray ctorArgs) throws ReflectiveOperationException {
        Constructor<?>[] ctors = cls.getConstructors();
        // a constructor whose parameter types take the given values as they are comes first
        Arrays.sort(ctors, Comparator.comparing((Constructor<?> c) -> !takesAsIs(c.getParameterTypes(), ctorArgs))
                .thenComparing(Constructor::toString));
        for (Constructor<?> c : ctors) {
            if (c.getParameterCount() == ctorArgs.size()) {
                return c.newInstance(cast(ctorArgs, c.getGenericParameterTypes()));
            }
        }
        throw new IllegalArgumentException("no public constructor with " + ctorArgs.size() + " parameters in " + cls.getName());
    }

    /** The values converted to the parameter types. */
    private static Object[] cast(JSONArray values, Type[] types) {
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = TypeUtils.cast(values.get(i), types[i], ParserConfig.getGlobalInstance());
        }
        return result;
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
     * host hands a loaded bill to a service), also inside an object or array; other values stay as they are.
     */
    private static JSONArray storedBills(JSONArray values) {
        if (values == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (Object v : values) {
            result.add(stored(v));
        }
        return result;
    }

    private static Object stored(Object v) {
        if (v instanceof JSONArray) {
            ((JSONArray) v).replaceAll(Services::stored);
        } else if (v instanceof JSONObject && !((JSONObject) v).containsKey("$bill")) {
            ((JSONObject) v).replaceAll((k, x) -> stored(x));
        } else if (v instanceof JSONObject) {
            JSONObject ref = (JSONObject) v;
            String entity = ref.getString("$bill");
            if (ref.containsKey("ids")) {
                JSONArray ids = ref.getJSONArray("ids");
                DynamicObject[] bills = new DynamicObject[ids.size()];
                for (int i = 0; i < bills.length; i++) {
                    bills[i] = BusinessDataServiceHelper.loadSingle(ids.get(i), entity);
                }
                v = bills;
            } else if (ref.containsKey("rows")) {
                JSONArray rows = ref.getJSONArray("rows");
                DynamicObject[] bills = new DynamicObject[rows.size()];
                for (int i = 0; i < bills.length; i++) {
                    bills[i] = Store.fromJson(EntityMetadataCache.getDataEntityType(entity), rows.getJSONObject(i));
                }
                v = bills;
            } else {
                v = BusinessDataServiceHelper.loadSingle(ref.get("id"), entity);
            }
        }
        return v;
    }
}
