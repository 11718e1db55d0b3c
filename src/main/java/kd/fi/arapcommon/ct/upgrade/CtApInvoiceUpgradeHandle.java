/*
 * Upgrade handler for ap_invoice that only creates cross-tenant links on the group tenant. It
 * leaves billsrctype and the entry source ids unchanged.
 */
package kd.fi.arapcommon.ct.upgrade;

import java.util.List;

import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtApInvoiceUpgradeHandle extends CtBillBaseUpgradeHandle {


    @Override
    protected void upgrade(List<Long> billIds) {
        if(!CtBotpHelper.isGroupTenant()){
            return;
        }
        buildCtBotpRelation(billIds);
    }

    @Override
    protected String getBillEntity() {
        return "ap_invoice";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Raw SQL condition on the forgid column alone, with no billsrctype test.
     */
    @Override
    public String getQueryFilter() {
        return "forgid = "+orgId ;
    }

}
