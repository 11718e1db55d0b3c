/*
 * Points the shared upgrade steps at ap_busbill and its entry rows.
 */
package kd.fi.arapcommon.ct.upgrade;

import kd.bos.orm.query.QFilter;

public class CtApBusBillUpgradeHandle extends CtBillBaseUpgradeHandle {

    @Override
    protected String getBillEntity() {
        return "ap_busbill";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Matches the configured org's non-adjustment bills whose billsrctype is not yet '21', the
     * value updateBill writes, so bills already converted drop out.
     */
    @Override
    public QFilter getQFilter() {
        QFilter filter = new QFilter("billsrctype","!=","21");
        filter.and(new QFilter("org", "=",orgId));
        filter.and(new QFilter("isadjust","=",false));
        return filter;
    }
}
