package kd.fi.arapcommon.service.concurrency;

import java.util.List;

/**
 * Chooses the lock strategy for a set of lock requests.
 */
public class BillConcuCtrlStrategyFactory {

    /**
     * @param params the bills to lock, per entity and business
     * @return a strategy not yet holding its locks
     */
    public static IBillConcurrencyCtrlStrategy getCtrlStrategy(List<BillConcuControlParam> params) {
        // Every request list gets the light cache lock, whatever its entities, and no lock is
        // taken until addCtrl is called.
        return new LightLockCtrlStrategy(params);
    }
}
