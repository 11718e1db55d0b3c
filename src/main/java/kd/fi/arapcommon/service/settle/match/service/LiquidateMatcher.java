package kd.fi.arapcommon.service.settle.match.service;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * A liquidation bill settles the regular bills it was made from: one bill's head source bill is the other.
 */
public class LiquidateMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // Only the head source bill links the two rows; entry-level sources are BotpMatcher's
        // rule.
        return isSourceOf(main, asst);
    }
}
