// Stand-in for the host platform: numbers bills by entity, as a code rule without settings would: the entity
// name, a dash and a running number kept per entity in memory. A batch of numbers (asked for sequence numbers)
// is the bare running numbers, as a rule made of a serial number only.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId) {
        return entityNumber + "-" + COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId, int count) {
        AtomicLong counter = COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.valueOf(counter.incrementAndGet());
        }
        return numbers;
    }

    public static boolean isExist(String entityNumber, DynamicObject dataEntity, String orgId) {
        QFilter filter = new QFilter("bizobject", "=", entityNumber);
        filter.and(new QFilter("org", "=", Long.valueOf(orgId)));
        return QueryServiceHelper.exists("bos_coderule", new QFilter[] {filter});
    }
}
