/*
 * Mirrors a payable bill unsubmit (withdraw) to other tenants after the local transaction, only in
 * CT mode and only when the option lacks ctSyncOp = "true". There is no group-tenant check, so it
 * runs on both sides. Bills with billsrctype "21" send their detail-entry source ids as an
 * "unsubmit" op to each owning tenant. Other bills look up their downstream linked bill ids under
 * the current tenant and account, and send "unsubmit" for those ids to the group tenant.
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

/**
 * 退回插件
 */
public class CtFinApUnSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Set on this operation's option before validators are added, so it applies to the whole
        // operation.
        final OperateOption option = this.getOption();
        //关闭中台BOTP校验
        option.setVariableValue("ischeckctbotplk", "false");
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // These keys are loaded so that the split and the id collection below can read billsrctype
        // and the entry source ids.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("isperiod");
        fieldKeys.add("istanspay");
        fieldKeys.add("isadjust");
        fieldKeys.add("e_srcsysbillid");
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        //判断是否ct版，不是ct版则不执行
        if(!CtBotpHelper.isCt()) {
            return;
        }
        Map<String, String> paramMap = this.getOption().getVariables();
        String ctSyncOp = paramMap.get("ctSyncOp");
        // An operation that was itself started with ctSyncOp = "true" sends nothing further.
        if ("true".equals(ctSyncOp)) {
            return;
        }
        List<DynamicObject> needCtSync2Erpbills = new ArrayList<>(entities.length);
        List<DynamicObject> needCtSync2Centerbills = new ArrayList<>(entities.length);
        // "21" bills are sent to their source tenants; every other billsrctype, including null,
        // goes to the group tenant.
        for(DynamicObject bill : entities) {
            String billsrctype = bill.getString("billsrctype");
            if(!"21".equals(billsrctype)) {
                needCtSync2Centerbills.add(bill);
            } else {
                needCtSync2Erpbills.add(bill);
            }
        }
        //需要同步ERP处理的单据
        if(needCtSync2Erpbills.size() > 0){
            //查询需要同步的租户信息
            List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(needCtSync2Erpbills);
            for (TenantParam tenantParam : TenantParamList) {
                //获取当前租户
                CtsyTenant tenant = tenantParam.getTenant();
                //获取当前租户的单据集合
                List<DynamicObject> bills = tenantParam.getBills();
                // One set per tenant collects the distinct numeric source ids across all of that
                // tenant's bills and entries.
                Set<Long> erpBillIds = new HashSet<>(entities.length);
                for (DynamicObject bill : bills) {
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("detailentry");
                    //获取源单id集合
                    for (DynamicObject entry : entrys) {
                        String e_srcsysbillid = entry.getString("e_srcsysbillid");
                        // Entries without a source id add nothing; a non-numeric one would make
                        // Long.valueOf throw NumberFormatException.
                        if(ObjectUtils.isEmpty(e_srcsysbillid)){
                            continue;
                        }
                        erpBillIds.add(Long.valueOf(e_srcsysbillid));
                    }
                }

                //组装中台参数,发送中台请求执行撤销操作
                CtBotpHelper.ctSyncDoOp(tenant,"ap_finapbill","unsubmit",erpBillIds);
            }
        }

        //需要同步中心组织处理的单据
        if(needCtSync2Centerbills.size() > 0){
            //获取下游单据id集合
            List<Long> billIds = needCtSync2Centerbills.stream().map(e1 -> e1.getLong("id")).collect(Collectors.toList());
            // Resolves the downstream linked payable ids for the current tenant and account from
            // the local bill ids.
            List<Long> erpBillIds = CtBotpHelper.getDirtBillLkDownIds(RequestContext.get().getTenantId(),RequestContext.get().getAccountId(), "ap_finapbill", billIds);
            //查询集团对应的租户信息
            CtsyTenant tenant = CtBotpHelper.getCtGroupsyTenant();
            // With no group tenant found, the other-source branch stops here; the "21" branch
            // above has already run.
            if(tenant == null){
                return;
            }
            // The set drops repeated downstream ids before the "unsubmit" op is sent.
            CtBotpHelper.ctSyncDoOp(tenant,"ap_finapbill","unsubmit",new HashSet<>(erpBillIds));
        }
    }
}
