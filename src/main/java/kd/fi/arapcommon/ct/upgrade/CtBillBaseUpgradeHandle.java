/*
 * Upgrades one bill type per subclass. The constructor reads the org id from configuration and
 * resolves the org's tenant as link source and the group tenant as link target. initUpgradeArgs
 * then looks up the bill's table definition. On the group tenant only, upgrade links each bill to
 * the same-id bill on the other tenant and then marks it with source type '21'. Subclasses supply
 * the entity and entry keys and usually the selection filter.
 */
package kd.fi.arapcommon.ct.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.service.upgrade.AbstractUpgradeHandle;
import kd.fi.arapcommon.util.StdConfig;

public abstract class CtBillBaseUpgradeHandle extends AbstractUpgradeHandle {

    protected static final Log logger = LogFactory.getLog(CtBillBaseUpgradeHandle.class);
    protected long orgId;
    /**
     * Source side of every link. A subclass may swap it with ttenant.
     */
    protected CtsyTenant stenant;
    protected CtsyTenant ttenant;
    /**
     * Set by initUpgradeArgs. buildCtBotpRelation dereferences it, so initUpgradeArgs must run
     * first.
     */
    private TableDefine tableDefine;

    public CtBillBaseUpgradeHandle(){
        // A missing or empty upgradeOrgId fails construction. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        String upgradeOrgId = StdConfig.get("upgradeOrgId");
        if (ObjectUtils.isEmpty(upgradeOrgId)){
            throw new KDBizException("upgradeOrgId is null");
        }
        logger.info("initUpgradeArgs-upgradeOrgId:"+upgradeOrgId);
        orgId =  Long.parseLong(upgradeOrgId) ;
        //获取租户信息
        stenant = CtBotpHelper.getCtsyTenant(orgId);
        logger.info("initUpgradeArgs-tenant:"+stenant.getTenantId()+"-"+stenant.getAccountId());
        // The target is the group tenant, whatever orgId is.
        ttenant = CtBotpHelper.getCtGroupsyTenant();
    }

    @Override
    protected void initUpgradeArgs() {
        tableDefine = CtBotpHelper.getCtTableDefine(getBillEntity());
    }

    @Override
    protected void upgrade(List<Long> billIds) {
        if(!CtBotpHelper.isGroupTenant()){
            return;
        }
        buildCtBotpRelation(billIds);
        updateBill(billIds);
    }

    protected abstract String getBillEntity();

    protected abstract String getBillEntryKey();

    /**
     * 构建botp关联关系
     */
    protected void buildCtBotpRelation(List<Long> billIds) {
        //构建CtAddLinkArgs
        CtAddLinkArgs ctAddLinkArgs = new CtAddLinkArgs();
        // Source and target use the same entity key and table id and differ only in account and
        // tenant code.
        ctAddLinkArgs.setsAccountId(String.valueOf(stenant.getAccountId()));
        ctAddLinkArgs.setsEntityKey(getBillEntity());
        ctAddLinkArgs.setsTenantCode(stenant.getTenantId());
        ctAddLinkArgs.setsTableId(tableDefine.getTableId());
        ctAddLinkArgs.settAccountId(String.valueOf(ttenant.getAccountId()));
        ctAddLinkArgs.settEntityKey(getBillEntity());
        ctAddLinkArgs.settTableId(tableDefine.getTableId());
        ctAddLinkArgs.settTenantCode(ttenant.getTenantId());

        //构建明细层面关联
        List<CtLinkItem> ctLinkItems = new ArrayList<>(billIds.size());
        // Each id serves as both bill id and row id on both sides, so every bill links to the bill
        // with the same id in the other tenant; id 1001 yields the link 1001 to 1001.
        for (Long billId : billIds) {
            CtLinkItem ctLinkItem = new CtLinkItem();
            ctLinkItem.setsLkEntityKey(getBillEntity());
            ctLinkItem.setsBillId(billId);
            ctLinkItem.setsId(billId);
            ctLinkItem.setsLkTableId(tableDefine.getTableId());
            ctLinkItem.settLkEntityKey(getBillEntity());
            ctLinkItem.settBillId(billId);
            ctLinkItem.settId(billId);
            ctLinkItem.settLkTableId(tableDefine.getTableId());

            ctLinkItems.add(ctLinkItem);
        }
        // An empty id list sends no link request.
        if (ctLinkItems.size() > 0) {
            ctAddLinkArgs.setCtLinkItems(ctLinkItems);
            CtBotpHelper.addCtBillLinks(ctAddLinkArgs);
        }
    }

    /**
     * 更新源单
     */
    protected void updateBill(List<Long> billIds) {
        // Loads, in one query for all ids, only the fields rewritten below.
        DynamicObject[] bills = BusinessDataServiceHelper.load(getBillEntity(),"billsrctype,e_srcsysbillid,e_srcsysbillentryid",new QFilter[]{new QFilter("id","in",billIds)});
        for (DynamicObject bill : bills) {
            // '21' is the value the subclass filters exclude, so a bill upgraded once is not
            // selected again.
            bill.set("billsrctype","21");
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(getBillEntryKey());
            for (DynamicObject entry : entries) {
                // Each row records its own bill id and row id as its source, matching the
                // self-link built above.
                entry.set("e_srcsysbillid",bill.getString("id"));
                entry.set("e_srcsysbillentryid",entry.getString("id"));
            }
        }
        // All bills are saved together in one call after every change is set.
        SaveServiceHelper.save(bills);
    }
}
