package kd.fi.arapcommon.service.concurrency;

import java.util.List;

/**
 * Gives the locking strategy for lock requests.
 */
public class BillConcuCtrlStrategyFactory {

    public static IBillConcurrencyCtrlStrategy getCtrlStrategy(List<BillConcuControlParam> params) {
        return new LightLockCtrlStrategy(params);
    }
}
