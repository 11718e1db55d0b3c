// Stand-in for the host platform: the availability policy of a distributed cache (no effect in memory).
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean autoRetry, boolean readOnFailure) {
    }
}
