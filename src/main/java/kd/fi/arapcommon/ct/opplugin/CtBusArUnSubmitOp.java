/*
 * Passes the unsubmit of ar_busbill bills on in one of two directions, chosen by each bill's
 * billsrctype. Bills with "21" are grouped by tenant through getCtsyTenantByBills, and their
 * entries' e_srcsysbillid values go to each group's tenant as "unsubmit". The other bills have
 * their ids mapped by getDirtBillLkDownIds for the current tenant and account, and the mapped ids
 * go to the tenant from getCtGroupsyTenant. Nothing is sent when isCt is false or the option
 * variable ctSyncOp is "true".
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

public class CtBusArUnSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * 控制中台同步下来的单据的反提交校验
     *
     * @param e 事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        OperateOption option = this.getOption();
        // 跳过中台下推关系校验
        option.setVariableValue("ischeckctbotplk", "false");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // billsrctype picks the sync direction and e_srcsysbillid gives the ids sent to tenant
        // groups; both are read in endOperationTransaction.
        fieldKeys.add("billsrctype");
        fieldKeys.add("isperiod");
        fieldKeys.add("e_srcsysbillid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        // 是否集团多组织合并
        if (!CtBotpHelper.isCt()) {
            return;
        }
        // These are variables of the same option object onAddValidators wrote ischeckctbotplk
        // into.
        Map<String, String> paramMap = this.getOption().getVariables();
        // 通过参数 ctSyncOp 判断：对旧云的操作是否需要同步到中台
        String ctSyncOp = paramMap.get("ctSyncOp");
        // Only the exact string "true" returns here; a null (absent) variable or any other value
        // continues to the sync.
        if ("true".equals(ctSyncOp)) {
            return;
        }
        List<DynamicObject> needCtSync2Erpbills = new ArrayList<>(entities.length);
        List<DynamicObject> needCtSync2Centerbills = new ArrayList<>(entities.length);
        // Each bill goes to exactly one list: "21" to the tenant-group list, and any other value,
        // including null or empty, to the center list.
        for (DynamicObject bill : entities) {
            String billsrctype = bill.getString("billsrctype");
            if (!"21".equals(billsrctype)) {
                needCtSync2Centerbills.add(bill);
            } else {
                needCtSync2Erpbills.add(bill);
            }
        }
        // 同步到旧云
        if (needCtSync2Erpbills.size() > 0) {
            List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(needCtSync2Erpbills);
            for (TenantParam tenantParam : TenantParamList) {
                // 构建ctsync客户端
                CtsyTenant tenant = tenantParam.getTenant();
                // 获取下游单据id
                List<DynamicObject> bills = tenantParam.getBills();
                // The capacity comes from all entities, not this group; the set removes duplicate
                // source ids across the group's entries.
                Set<Long> erpBillIds = new HashSet<>(entities.length);
                for (DynamicObject bill : bills) {
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                    for (DynamicObject entry : entrys) {
                        //  获取推送的originid
                        String e_srcsysbillid = entry.getString("e_srcsysbillid");
                        if (ObjectUtils.isEmpty(e_srcsysbillid)) {
                            continue;
                        }
                        // A non-numeric source id makes Long.valueOf throw NumberFormatException
                        // and ends the event before the remaining groups and the center sync.
                        erpBillIds.add(Long.valueOf(e_srcsysbillid));
                    }
                }
                // 同步操作
                CtBotpHelper.ctSyncDoOp(tenant, "ar_busbill", "unsubmit", erpBillIds);
            }
        }
        // 同步到中台
        if (needCtSync2Centerbills.size() > 0) {
            // Ids of the non-"21" bills in input order, e.g. [21, 22], looked up as ar_busbill
            // bills of the current request's tenant and account.
            List<Long> billIds = needCtSync2Centerbills.stream().map(e1 -> e1.getLong("id")).collect(Collectors.toList());
            List<Long> erpBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), "ar_busbill", billIds);
            // 多组织合并个集团的时候才会同步单据
            CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
            // The tenant-group sync has already run by this point, so a null group tenant only
            // drops the center sync.
            if (tenant == null) {
                return;
            }
            // 同步操作
            CtBotpHelper.ctSyncDoOp(tenant, "ar_busbill", "unsubmit", new HashSet<>(erpBillIds));
        }

    }
}
