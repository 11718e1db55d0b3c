/*
 * Points the shared upgrade steps at ar_invoice and its entry rows.
 */
package kd.fi.arapcommon.ct.upgrade;

import kd.bos.orm.query.QFilter;

public class CtArInvoiceUpgradeHandle extends CtBillBaseUpgradeHandle {

    @Override
    protected String getBillEntity() {
        return "ar_invoice";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Only two conditions: the configured org, and billsrctype not yet '21'.
     */
    @Override
    public QFilter getQFilter() {
        QFilter filter = new QFilter("billsrctype","!=","21");
        filter.and(new QFilter("org", "=",orgId));
        return filter;
    }
}
