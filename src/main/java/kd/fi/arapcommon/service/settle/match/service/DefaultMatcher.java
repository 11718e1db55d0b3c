package kd.fi.arapcommon.service.settle.match.service;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * The matcher of a scheme without a match rule: any rows of the same partner and currency.
 */
public class DefaultMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // Partner and currency are already checked in isMatch, so nothing more is required.
        return true;
    }
}
