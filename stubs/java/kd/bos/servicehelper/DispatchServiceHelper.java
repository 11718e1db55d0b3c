// Stand-in for the host platform: calls a micro-service of another app. The service class is the one bound in
// bindings.json under "services" as "<cloud>.<app>.<service>"; its method of that name is called with the
// arguments. A service that nothing binds is not available and fails.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Bindings;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        String key = cloudId + "." + appId + "." + serviceName;
        List<String> bound = Bindings.classes("services", key, "class");
        if (bound.isEmpty()) {
            throw new KDBizException("service not available: " + key + "." + methodName);
        }
        Object service = Bindings.create(bound.get(0));
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                try {
                    return m.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException("service " + key + " has no method " + methodName);
    }
}
