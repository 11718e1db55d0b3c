package kd.fi.arapcommon.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Wraps an AR/AP service implementation in a proxy over all the interfaces it implements. Each call is passed
 * to the target; the proxy logs the service name, method and time taken, and a failure with the service name
 * before the target's own exception is thrown on unchanged.
 */
public class ArApServiceProxy {

    private static final Log logger = LogFactory.getLog(ArApServiceProxy.class);

    private final Object target;
    private final String serviceName;

    public ArApServiceProxy(Object target, String serviceName) {
        this.target = target;
        this.serviceName = serviceName;
    }

    /**
     * @return a proxy castable to every interface of the target (and of its super classes)
     */
    public Object createObj() {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        // getInterfaces lists only the interfaces a class declares itself, so the superclasses are
        // walked too. The set drops repeats, which Proxy.newProxyInstance would reject.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        // The proxy is defined in the target's class loader, so every collected interface must be
        // visible to it.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
                (proxy, method, args) -> {
                    long begin = System.currentTimeMillis();
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        logger.error("ArApServiceProxy " + serviceName + "." + method.getName() + " failed", e.getCause());
                        throw e.getCause();
                    } finally {
                        logger.info("ArApServiceProxy " + serviceName + "." + method.getName() + " cost "
                                + (System.currentTimeMillis() - begin) + "ms");
                    }
                });
    }
}
