/*
 * Sends a "delete" for linked ar_busbill bills on the group tenant after the local delete
 * transaction. It runs only when isCt is true and isGroupTenant is false, the opposite tenant
 * condition from the audit and unaudit plugins. Bills marked isadjust or writeoffbusiness are left
 * out. The remaining ids are mapped through getDirtBillLkDownIds for the current tenant and
 * account, and the result goes to ctSyncDoOp with the tenant from getCtGroupsyTenant.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtBusArDeleteOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("e_srcsysbillid");
        // isadjust and writeoffbusiness drive the filter in endOperationTransaction and must be
        // loaded for getBoolean to read them.
        fieldKeys.add("isadjust");
        fieldKeys.add("writeoffbusiness");
    }

    /**
     * 删除成功后，同步在中台删除单据
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        // 是否集团多组织合并
        if (!CtBotpHelper.isCt()) {
            return;
        }
        // 组织到中台
        if (CtBotpHelper.isGroupTenant()) {
            return;
        }
        // 所有的单据id
        List<Long> billIds = new ArrayList<>(entities.length);
        for (DynamicObject entity : entities) {
            boolean isadjust = entity.getBoolean("isadjust");
            boolean writeoffbusiness = entity.getBoolean("writeoffbusiness");
            // 调整或核销类型的单据，不删除中台的单据
            if (!isadjust && !writeoffbusiness) {
                billIds.add(entity.getLong("id"));
            }
        }
        // 获取中台的单据id
        List<Long> centerBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), "ar_busbill", billIds);
        // 多组织合并个集团的时候才会同步单据
        CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
        // The id lookup above has already run, but a null group tenant ends the method with
        // nothing sent.
        if (tenant == null) {
            return;
        }
        // 同步操作
        CtBotpHelper.ctSyncDoOp(tenant, "ar_busbill", "delete", new HashSet<>(centerBillIds));
    }
}
