/*
 * Points the shared upgrade steps at ar_baddebtlossbill.
 */
package kd.fi.arapcommon.ct.upgrade;

public class CtBaddebtLossUpgradeHandle extends CtBillBaseUpgradeHandle {


    @Override
    protected String getBillEntity() {
        return "ar_baddebtlossbill";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Raw SQL condition on column names: the configured org, and a source type other than '21'.
     */
    @Override
    public String getQueryFilter() {
        return "fbillsrctype != '21' and forgid = " +orgId;
    }
}
