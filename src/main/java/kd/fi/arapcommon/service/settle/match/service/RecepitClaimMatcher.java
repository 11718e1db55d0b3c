package kd.fi.arapcommon.service.settle.match.service;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * A claimed receipt settles the bill made from it by the claim: one bill's head source bill is the other.
 */
public class RecepitClaimMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // This is the same test as LiquidateMatcher: only the head source bill links the two rows.
        return isSourceOf(main, asst);
    }
}
