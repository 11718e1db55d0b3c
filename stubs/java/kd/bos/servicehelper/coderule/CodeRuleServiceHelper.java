// Stand-in for the host platform: numbers bills by entity, as a code rule without settings would: the entity
// name, a dash and a running number kept per entity in memory.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId) {
        return entityNumber + "-" + COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
    }
}
