// Stand-in for the host platform: an app's shared cache (values by key, with a time to live in seconds).
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key, Class<T> cls);

    void put(String key, Object value, int timeout);
}
