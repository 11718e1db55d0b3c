// Stand-in for the host platform: a public service call from the runner. It calls the named public method of
// the class (static, or on a new instance made with the no-argument constructor), with the arguments converted
// to the method's parameter types; the first method of that name and number of parameters is taken. The
// instance may also be made with constructor arguments, and stored rows passed by entity and ids.
package kd.bos.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

public final class Services {
    private Services() {
    }

    public static Object call(String className, String methodName, JSONArray args) {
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
    /**
     * As call, on an instance made with the constructor taking ctorArgs (none: the no-argument one). An argument
     * for a DynamicObject or DynamicObject[] parameter is given as {"entity": e, "ids": [...]} and is the stored
     * rows of those ids (the first one for a single row).
     */
    public static Object call(String className, JSONArray ctorArgs, String methodName, JSONArray args) {
        int n = args == null ? 0 : args.size();
        try {
            Class<?> cls = Class.forName(className);
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == n) {
                    Object[] values = convert(args, m.getGenericParameterTypes());
                    Object target = null;
                    if (!Modifier.isStatic(m.getModifiers())) {
                        target = newInstance(cls, ctorArgs);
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

    private static Object newInstance(Class<?> cls, JSONArray ctorArgs) throws ReflectiveOperationException {
        int n = ctorArgs == null ? 0 : ctorArgs.size();
        for (Constructor<?> c : cls.getConstructors()) {
            if (c.getParameterCount() == n) {
                return c.newInstance(convert(ctorArgs, c.getGenericParameterTypes()));
            }
        }
        throw new IllegalArgumentException("no public constructor with " + n + " parameters in " + cls.getName());
    }

    private static Object[] convert(JSONArray args, Type[] types) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            if ((types[i] == DynamicObject.class || types[i] == DynamicObject[].class) && arg instanceof JSONObject) {
                JSONObject ref = (JSONObject) arg;
                List<DynamicObject> rows = new ArrayList<>();
                for (Object id : ref.getJSONArray("ids")) {
                    DynamicObject row = Store.get(ref.getString("entity"), id);
                    if (row != null) {
                        rows.add(row);
                    }
                }
                values[i] = types[i] == DynamicObject.class ? (rows.isEmpty() ? null : rows.get(0))
                        : rows.toArray(new DynamicObject[0]);
            } else {
                values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return values;
    }
}
