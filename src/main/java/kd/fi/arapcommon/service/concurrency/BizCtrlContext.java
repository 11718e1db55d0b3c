package kd.fi.arapcommon.service.concurrency;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The bills this thread has locked in its transaction, per business, so a second lock request in the same
 * transaction skips them.
 */
public class BizCtrlContext {

    /**
     * withInitial gives each thread its own map, so get never returns null. The ids stay with the
     * thread until remove.
     */
    private static final ThreadLocal<Map<String, Set<Long>>> CTRL_IDS = ThreadLocal.withInitial(HashMap::new);

    /**
     * @return the bill ids locked for the business, or null when none
     */
    public static Set<Long> getCtrlIds(String biz) {
        return CTRL_IDS.get().get(biz);
    }

    /**
     * Records more bill ids as locked for the business.
     */
    public static void setCtrlIds(Set<Long> ids, String biz) {
        // Ids are added to those already recorded for the business, and duplicates collapse in the
        // set.
        CTRL_IDS.get().computeIfAbsent(biz, k -> new HashSet<>()).addAll(ids);
    }

    /**
     * Forgets every business's locked ids of this thread.
     */
    public static void remove() {
        CTRL_IDS.remove();
    }
}
