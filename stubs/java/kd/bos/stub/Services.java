// Stand-in for the host platform: a public service call from the runner. It calls the named public method of
// the class (static, or on a new instance made with the no-argument constructor), with the arguments converted
// to the method's parameter types; the first method of that name and number of parameters is taken.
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
}
