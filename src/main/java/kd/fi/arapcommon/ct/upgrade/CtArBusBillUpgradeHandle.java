/*
 * Points the shared upgrade steps at ar_busbill and its entry rows.
 */
package kd.fi.arapcommon.ct.upgrade;

import kd.bos.orm.query.QFilter;

public class CtArBusBillUpgradeHandle extends CtBillBaseUpgradeHandle {


    @Override
    protected String getBillEntity() {
        return "ar_busbill";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Matches the configured org's non-adjustment bills whose billsrctype is not yet '21', the
     * marker updateBill writes.
     */
    @Override
    public QFilter getQFilter() {
        QFilter filter = new QFilter("billsrctype","!=","21");
        filter.and(new QFilter("org", "=",orgId));
        filter.and(new QFilter("isadjust","=",false));
        return filter;
    }
}
