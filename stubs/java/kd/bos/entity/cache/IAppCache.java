// Stand-in for the host platform: an application cache of values by key, with a time to live.
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value, int timeout);

    void put(String key, Object value);

    void remove(String key);
}
