/*
 * In the group account set, after invalidation, the bills are grouped by tenant with
 * getCtsyTenantByBills. Each group's linked ids come from getDirtBillLkDownIds under the entity
 * name of billEntityType, and that tenant is asked to run invalid on them. onPreparePropertys adds
 * billsrctype, org and e_srcsysbillid to the loaded fields first.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * 集团账套作废后，同步作废下级账套的下游单据
 */
public class CtLiquidBillInvalidOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("org");
        fieldKeys.add("e_srcsysbillid");
    }

    /**
     * 作废后操作
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (!CtBotpHelper.isCt()) {
            return;
        }
        if (!CtBotpHelper.isGroupTenant()) {
            return;
        }
        DynamicObject[] entities = e.getDataEntities();
        // getCtsyTenantByBills returns one TenantParam per tenant, holding that tenant and its
        // share of the bills.
        List<TenantParam> tenantParamList = CtBotpHelper.getCtsyTenantByBills(Arrays.asList(entities));
        for (TenantParam tenantParam : tenantParamList) {
            List<DynamicObject> bills = tenantParam.getBills();
            List<Long> billIds = bills.stream().map(e1 -> e1.getLong("id")).collect(Collectors.toList());
            List<Long> dirtBillLkDownIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), billEntityType.getName(), billIds);
            // No request goes to a tenant whose lookup returns nothing, and the HashSet sends each
            // id once, e.g. [1, 1, 3] as {1, 3}.
            if (!dirtBillLkDownIds.isEmpty()) {
                CtBotpHelper.ctSyncDoOp(tenantParam.getTenant(), billEntityType.getName(), "invalid", new HashSet<>(dirtBillLkDownIds));
            }
        }
    }
}
