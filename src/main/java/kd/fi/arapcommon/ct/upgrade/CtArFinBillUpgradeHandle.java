/*
 * Points the shared upgrade steps at ar_finarbill and its entry rows.
 */
package kd.fi.arapcommon.ct.upgrade;

import kd.bos.orm.query.QFilter;

public class CtArFinBillUpgradeHandle extends CtBillBaseUpgradeHandle {

    @Override
    protected String getBillEntity() {
        return "ar_finarbill";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Matches the configured org's bills that are not written off and not yet marked '21' by
     * updateBill.
     */
    @Override
    public QFilter getQFilter() {
        QFilter filter = new QFilter("billsrctype","!=","21");
        filter.and(new QFilter("org", "=",orgId));
        filter.and(new QFilter("iswrittenoff", "=",false));
        return filter;
    }
}
