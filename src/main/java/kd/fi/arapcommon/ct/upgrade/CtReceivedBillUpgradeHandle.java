/*
 * Upgrade handler for ar_receivedbill that only links bills across tenants. It does not rewrite
 * billsrctype or the entry source ids.
 */
package kd.fi.arapcommon.ct.upgrade;

import java.util.List;

import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtReceivedBillUpgradeHandle extends CtBillBaseUpgradeHandle {


    @Override
    protected void upgrade(List<Long> billIds) {
        if(!CtBotpHelper.isGroupTenant()){
            return;
        }
        buildCtBotpRelation(billIds);
    }

    @Override
    protected String getBillEntity() {
        return "ar_receivedbill";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Raw SQL condition selecting every bill of the configured org.
     */
    @Override
    public String getQueryFilter() {
        return "forgid = " +orgId ;
    }
}
