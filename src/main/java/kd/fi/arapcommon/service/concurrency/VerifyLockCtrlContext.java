package kd.fi.arapcommon.service.concurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * The verify locks this thread holds, kept until the verification releases them.
 */
public class VerifyLockCtrlContext {

    private static final ThreadLocal<List<IBillConcurrencyCtrlStrategy>> LOCKS = ThreadLocal.withInitial(ArrayList::new);

    public static void setVerifyLockCtrl(IBillConcurrencyCtrlStrategy ctrl) {
        // Strategies accumulate per thread until remove.
        LOCKS.get().add(ctrl);
    }

    public static List<IBillConcurrencyCtrlStrategy> getVerifyLockCtrl() {
        return LOCKS.get();
    }

    public static void remove() {
        // Drops the list without calling releaseCtrl on its strategies.
        LOCKS.remove();
    }
}
