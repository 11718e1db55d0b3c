package kd.fi.arapcommon.service.settle.match.service;

import java.util.Collections;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * Settles only rows of the same contract: the entries' contract numbers are equal, or the bills' sets of contract
 * numbers share one.
 */
public class ConBillNoMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // Either test is enough. Both contract number sets must be non-null, because
        // Collections.disjoint throws on null.
        return sameValue(main.getEntryConBillNum(), asst.getEntryConBillNum())
                || !Collections.disjoint(main.getConBillNum(), asst.getConBillNum());
    }
}
