/*
 * Mirrors a receivable bill delete from a non-group tenant to the group tenant after the local
 * transaction, only in CT mode. Bills that are not written off are mapped to their downstream
 * linked ids under the current tenant and account. Those distinct ids are then sent as a "delete"
 * op to the group tenant.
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

/**
 * 删除插件
 */
public class CtFinArDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("e_srcsysbillid");
        fieldKeys.add("iswrittenoff");
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        //判断是否CT版
        if(!CtBotpHelper.isCt()) return;
        //中心组织不需做任何操作
        if(CtBotpHelper.isGroupTenant()) return;

        // Written-off bills are left out, so their downstream bills in the group tenant are not
        // deleted.
        List<Long> billIds = new ArrayList<>(entities.length);
        for(DynamicObject entity : entities) {
            boolean iswrittenoff = entity.getBoolean("iswrittenoff");
            if(!iswrittenoff) {
                billIds.add(entity.getLong("id"));
            }
        }
        //获取下游单据id集合
        List<Long> centerBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(),
                RequestContext.get().getAccountId(), "ar_finarbill", billIds);

        //查询集团对应的租户信息
        CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
        // With no group tenant configured, the delete ends locally without a remote call.
        if(tenant == null) {
            return;
        }
        // The HashSet drops repeated downstream ids before the "delete" request.
        CtBotpHelper.ctSyncDoOp(tenant,"ar_finarbill","delete",new HashSet<>(centerBillIds));
    }
}
