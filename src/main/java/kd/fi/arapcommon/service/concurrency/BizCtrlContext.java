package kd.fi.arapcommon.service.concurrency;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The bill ids the current thread holds locks on, per business, until its transaction ends.
 */
public class BizCtrlContext {
    private static final ThreadLocal<Map<String, Set<Long>>> CTRL_IDS = ThreadLocal.withInitial(HashMap::new);

    public static Set<Long> getCtrlIds(String biz) {
        return CTRL_IDS.get().get(biz);
    }

    public static void setCtrlIds(Set<Long> ids, String biz) {
        CTRL_IDS.get().computeIfAbsent(biz, b -> new HashSet<>()).addAll(ids);
    }

    public static void remove() {
        CTRL_IDS.remove();
    }
}
