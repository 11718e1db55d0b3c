// Stand-in for the host platform: the application caches, one in-memory map per application name and tenant.
// A value is kept until its time to live (seconds) has passed; reading it as another type fails as the host's
// cache does.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.stub.Store;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appName) {
        return CACHES.computeIfAbsent(Store.tenant() + "/" + appName, k -> new MemCache());
    }

    private static final class MemCache implements IAppCache {
        private final Map<String, Object[]> values = new ConcurrentHashMap<>();

        @Override
        public <T> T get(String key, Class<T> type) {
            Object[] v = values.get(key);
            if (v == null || (long) v[1] < System.currentTimeMillis()) {
                values.remove(key);
                return null;
            }
            return type.cast(v[0]);
        }

        @Override
        public void put(String key, Object value, int timeout) {
            values.put(key, new Object[] {value, System.currentTimeMillis() + timeout * 1000L});
        }

        @Override
        public void put(String key, Object value) {
            values.put(key, new Object[] {value, Long.MAX_VALUE});
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
