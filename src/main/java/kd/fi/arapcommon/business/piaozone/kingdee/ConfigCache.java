package kd.fi.arapcommon.business.piaozone.kingdee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of configuration values by region and key, kept for the life of the process.
 */
public class ConfigCache {

    /**
     * ConcurrentHashMap takes no null values, so put with a null value throws
     * NullPointerException; use remove instead.
     */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private ConfigCache() {
    }

    private static String key(String region, String key) {
        return region + "::" + key;
    }

    public static <T> T get(String region, String key, Class<T> type) {
        // Null when absent; throws ClassCastException when the stored value is not of the given
        // type.
        return type.cast(CACHE.get(key(region, key)));
    }

    public static void put(String region, String key, Object value) {
        CACHE.put(key(region, key), value);
    }

    public static void remove(String region, String key) {
        CACHE.remove(key(region, key));
    }
}
