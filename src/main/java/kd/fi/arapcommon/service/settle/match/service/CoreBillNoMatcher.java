package kd.fi.arapcommon.service.settle.match.service;

import java.util.Collections;

import kd.fi.arapcommon.vo.BillSettleVO;

/**
 * Settles only rows of the same core bill: the entries' core bill numbers are equal, or the bills' sets of core bill
 * numbers share one.
 */
public class CoreBillNoMatcher extends AbstractSettleMatcher {

    @Override
    protected boolean coreMatch(BillSettleVO main, BillSettleVO asst) {
        // Either test is enough. Both core bill number sets must be non-null, because
        // Collections.disjoint throws on null.
        return sameValue(main.getEntryCoreBillNum(), asst.getEntryCoreBillNum())
                || !Collections.disjoint(main.getCoreBillNum(), asst.getCoreBillNum());
    }
}
