/*
 * Points the shared upgrade steps at ap_payapply.
 */
package kd.fi.arapcommon.ct.upgrade;

public class CtApplyBillUpgradeHandle extends CtBillBaseUpgradeHandle {

    @Override
    protected String getBillEntity() {
        return "ap_payapply";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Raw SQL condition: the applying org equals the configured org, and the source type is not
     * '21'.
     */
    @Override
    public String getQueryFilter() {
        return "fbillsrctype != '21' and fapplyorg = " +orgId;
    }
}
