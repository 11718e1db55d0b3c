/*
 * Upgrade for ap_settlerecord that runs only when the current tenant is not the group tenant. It
 * reverses the base class's tenant roles and sets each record's srcsettlerecordid to the record's
 * own id, creating no cross-tenant links.
 */
package kd.fi.arapcommon.ct.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.util.StdConfig;

public class CtSettleRecordUpgradeHandle extends CtBillBaseUpgradeHandle {

    /**
     * The implicit super() runs first and already sets stenant to the org tenant and ttenant to
     * the group tenant. This body reads the configuration again and swaps the two roles.
     */
    public CtSettleRecordUpgradeHandle(){
        String upgradeOrgId = StdConfig.get("upgradeOrgId");
        if (ObjectUtils.isEmpty(upgradeOrgId)){
            throw new KDBizException("upgradeOrgId is null");
        }
        logger.info("initUpgradeArgs-upgradeOrgId:"+upgradeOrgId);
        orgId =  Long.parseLong(upgradeOrgId) ;
        //获取租户信息
        ttenant = CtBotpHelper.getCtsyTenant(orgId);
        logger.info("initUpgradeArgs-tenant:"+ttenant.getTenantId()+"-"+ttenant.getAccountId());
        stenant = CtBotpHelper.getCtGroupsyTenant();
    }

    @Override
    protected void upgrade(List<Long> billIds) {
        // The guard is the opposite of the base class: on the group tenant this method does
        // nothing.
        if(CtBotpHelper.isGroupTenant()){
            return;
        }
        DynamicObject[] bills = BusinessDataServiceHelper.load(getBillEntity(),"id,srcsettlerecordid",new QFilter[]{new QFilter("id","in",billIds)});
        List<DynamicObject> updateBills = new ArrayList<>(8);
        for (DynamicObject bill : bills) {
            // A record with id 5001 gets srcsettlerecordid 5001.
            bill.set("srcsettlerecordid",bill.getLong("id"));
            updateBills.add(bill);
        }
        // When no records match, an empty array is passed to save.
        SaveServiceHelper.save(updateBills.toArray(new DynamicObject[0]));
    }

    @Override
    protected String getBillEntity() {
        return "ap_settlerecord";
    }

    @Override
    protected String getBillEntryKey() {
        return "entry";
    }

    /**
     * Raw SQL condition that excludes auto-settle type '1' and keeps only the configured org.
     */
    @Override
    public String getQueryFilter() {
        return "fautosettletype != '1' and forgid = " +orgId ;
    }
}
