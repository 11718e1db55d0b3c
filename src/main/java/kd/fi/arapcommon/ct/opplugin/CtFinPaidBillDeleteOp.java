/*
 * After payment bills are deleted in a non-group account set, finds the linked ids with
 * getDirtBillLkDownIds and asks the tenant from getCtGroupsyTenant to delete them as ap_paidbill.
 * It returns without syncing when isCt() is false, when isGroupTenant() is true, or when no group
 * tenant is found.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

/**
 * 付款单删除操作插件
 */
public class CtFinPaidBillDeleteOp extends AbstractOperationServicePlugIn {
    /**
     * 删除后操作
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        if (!CtBotpHelper.isCt()) {
            return;
        }
        if (CtBotpHelper.isGroupTenant()) {
            return;
        }
        //获取中心账套id
        List<Long> billIds = Arrays.stream(entities).map(e1 -> e1.getLong("id")).collect(Collectors.toList());
        List<Long> centerBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), "ap_paidbill", billIds);
        CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
        if (tenant == null) {
            return;
        }
        // Wrapping the lookup result in a HashSet removes duplicate ids, e.g. [3, 3, 9] becomes
        // {3, 9}, before delete is sent.
        CtBotpHelper.ctSyncDoOp(tenant, "ap_paidbill", "delete", new HashSet<>(centerBillIds));
    }
}
