/*
 * Points the shared upgrade steps at ap_finapbill, whose rows live under detailentry rather than
 * entry.
 */
package kd.fi.arapcommon.ct.upgrade;

import kd.bos.orm.query.QFilter;

public class CtApFinBillUpgradeHandle extends CtBillBaseUpgradeHandle {

    @Override
    protected String getBillEntity() {
        return "ap_finapbill";
    }

    @Override
    protected String getBillEntryKey() {
        return "detailentry";
    }

    /**
     * Matches the configured org's bills not yet marked '21' by updateBill, leaving out
     * written-off and premium bills.
     */
    @Override
    public QFilter getQFilter() {
        QFilter filter = new QFilter("billsrctype","!=","21");
        filter.and(new QFilter("org", "=",orgId));
        filter.and(new QFilter("iswrittenoff", "=",false));
        filter.and(new QFilter("ispremium", "=",false));
        return filter;
    }
}
