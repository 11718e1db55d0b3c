package kd.fi.arapcommon.service.match;

import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * Base of the settle matchers: a pair with a missing side never matches; otherwise the subclass's
 * {@link #coreMatch} decides.
 */
public abstract class AbstractMatchService implements IMatchService {

    @Override
    public boolean match(BillSettleVO main, BillSettleVO asst, SettleSchemeVO scheme) {
        // A missing side returns false here, so coreMatch never gets a null main or assistant
        // bill.
        if (main == null || asst == null) {
            return false;
        }
        return coreMatch(main, asst, scheme);
    }

    /**
     * The matcher's own rule for a main and an assistant bill.
     */
    protected abstract boolean coreMatch(BillSettleVO main, BillSettleVO asst, SettleSchemeVO scheme);
}
