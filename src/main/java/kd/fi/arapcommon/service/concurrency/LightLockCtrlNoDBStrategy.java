package kd.fi.arapcommon.service.concurrency;

import java.util.Collections;

/**
 * The light lock (kept in the application cache, not in the database) of one lock request.
 */
public class LightLockCtrlNoDBStrategy extends LightLockCtrlStrategy {

    public LightLockCtrlNoDBStrategy(BillConcuControlParam param) {
        // A single request, wrapped in an unmodifiable one-element list.
        super(Collections.singletonList(param));
    }
}
