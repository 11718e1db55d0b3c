package kd.fi.arapcommon.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.fi.arapcommon.helper.SettingMapperHelper;

/**
 * Which class makes a bean: bean name (a class's simple name) to the class name of its implementation. A bean
 * registered in this run comes first, then the setting "beanconfig"/name of arap_settingmapper; none means the
 * bean's own class.
 */
public class BeanConfig {

    /**
     * A concurrent map, because beans may be registered and looked up from different threads.
     * Registrations are never removed and last for the whole run.
     */
    private static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();

    public static String get(String beanName) {
        String className = REGISTERED.get(beanName);
        // A registration made in this run overrides the stored setting for the same bean name.
        return className != null ? className : SettingMapperHelper.getValue("beanconfig", beanName);
    }

    public static void put(String beanName, String className) {
        REGISTERED.put(beanName, className);
    }
}
