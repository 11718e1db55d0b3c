package kd.fi.arapcommon.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean configuration: which implementation class stands for a bean, by the bean's simple class name.
 * {@code BeanFactory.registerBean} fills it and {@code BeanFactory.getBean} reads it.
 */
public class BeanConfig {

    private static final Map<String, String> CLASSES = new ConcurrentHashMap<>();

    /**
     * The implementation class name registered for the bean name, or null.
     */
    public static String get(String beanName) {
        return CLASSES.get(beanName);
    }

    /**
     * Registers the implementation class name for the bean name (a later call replaces it).
     */
    public static void put(String beanName, String className) {
        CLASSES.put(beanName, className);
    }
}
