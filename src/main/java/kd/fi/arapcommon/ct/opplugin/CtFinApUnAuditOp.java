/*
 * Unaudits payable finance bills (ap_finapbill) and carries the unaudit to other tenants, only
 * when CtBotpHelper.isCt() and CtBotpHelper.isGroupTenant() both hold. Before the local
 * transaction, written-off bills whose source bill is an ap_finapbill with billsrctype "21" have
 * their source bill numbers grouped by org, then by tenant plus account, and posted once per group
 * to the FINAPWRITEOFFUNAUDIT web API. After the transaction, bills that are not written off are
 * split. Premium bills go to ctDoPremiumOpSync; for the other "21" bills, their detail-entry
 * source ids are sent as an "unaudit" op to each owning tenant. Both phases read only the fields
 * added in onPreparePropertys.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * 取消审核 反审核 插件
 */
public class CtFinApUnAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Used only to log the start and end of the two sync steps.
     */
    private static final Log logger = LogFactory.getLog(CtFinApUnAuditOp.class);

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The flag is written on this operation's own option, so it is visible to the validators
        // and later stages of the same operation.
        final OperateOption option = this.getOption();
        //关闭中台BOTP校验
        option.setVariableValue("ischeckctbotplk", "false");
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Only loaded fields can be read from the data entities; the later steps read every key
        // listed here, including the detail-entry source id, so dropping one leaves that value
        // unavailable.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("sourcebillno");
        fieldKeys.add("sourcebillid");
        fieldKeys.add("iswrittenoff");
        fieldKeys.add("org");
        fieldKeys.add("detailentry.e_srcsysbillid");
        fieldKeys.add("istanspay");
        fieldKeys.add("isadjust");
        fieldKeys.add("ispremium");
        fieldKeys.add("iswrittenoff");
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        if(!CtBotpHelper.isCt()) {
            return ;
        }

        DynamicObject[] entities = e.getDataEntities();
        //判断当前财务应付是否是核销生成，反审核中台核销结算单ERP应付
        logger.info("CtFinApUnAuditOp.beforeExecuteOperationTransaction invokeCTUnAuditApi start");
        // Runs in beforeExecuteOperationTransaction, so the remote write-off unaudit is requested
        // before the local transaction starts; invokeCTUnAuditApi repeats the CT and group-tenant
        // checks itself.
        invokeCTUnAuditApi(entities);
        logger.info("CtFinApUnAuditOp.beforeExecuteOperationTransaction invokeCTUnAuditApi end");
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        //判断是否ct版，不是ct版则不执行
        if(!CtBotpHelper.isCt()) {
            return;
        }
        Map<String, String> paramMap = this.getOption().getVariables();
        // When the option carries ctSyncOp = "true", nothing is sent out from this step.
        String ctSyncOp = paramMap.get("ctSyncOp");
        if ("true".equals(ctSyncOp)) {
            return;
        }
        //只有集团执行Ct同步
        if(!CtBotpHelper.isGroupTenant()) {
            return;
        }

        List<DynamicObject> premiumBills = new ArrayList<>(8);
        List<DynamicObject> notWriteOffBills = new ArrayList<>(8);
        boolean isPremium;
        // Written-off bills are dropped here because the before-transaction step handles them. For
        // example, a written-off bill is skipped, a premium bill that is not written off goes to
        // premiumBills, and a plain one goes to notWriteOffBills.
        for (DynamicObject entity : entities) {
            isPremium = entity.getBoolean("ispremium");
            if(!entity.getBoolean("iswrittenoff")){
                if (isPremium) {
                    premiumBills.add(entity);
                } else {
                    notWriteOffBills.add(entity);
                }
            }
        }
        ctSyncUnAudit(notWriteOffBills);
        // Premium bills are passed with the entity key and operation name to a separate helper
        // instead of ctSyncUnAudit.
        CtBotpHelper.ctDoPremiumOpSync("ap_finapbill", "unaudit", premiumBills);
    }

    private void ctSyncUnAudit(List<DynamicObject> notWriteOffBills){

        // An empty list returns before any tenant lookup or remote call.
        if(notWriteOffBills.size() == 0){
            //不需要同步
            return;
        }

        logger.info("CtFinApUnAuditOp.ctSyncUnAudit start");
        //查询需要同步的租户信息
        List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(notWriteOffBills);
        for (TenantParam tenantParam : TenantParamList) {
            //获取当前租户的单据集合
            List<DynamicObject> bills = tenantParam.getBills();
            // The set removes duplicates when several entries or bills point at the same source
            // id.
            Set<Long> needCtSyncUnAuditIds = new HashSet<>(bills.size()) ;
            for (DynamicObject bill : bills) {
                // Only bills synced from the center (billsrctype "21") are unaudited there.
                if(!"21".equals(bill.getString("billsrctype"))){
                    continue;
                }
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("detailentry");
                //获取源单id集合
                for (DynamicObject entry : entrys) {
                    String e_srcsysbillid = entry.getString("e_srcsysbillid");
                    // Entries with no source id are skipped; a non-numeric value would make
                    // Long.valueOf throw NumberFormatException.
                    if(ObjectUtils.isEmpty(e_srcsysbillid)){
                        continue;
                    }
                    needCtSyncUnAuditIds.add(Long.valueOf(e_srcsysbillid));
                }
            }

            //组装中台参数,发送中台请求执行取消审核操作
            CtsyTenant tenant = tenantParam.getTenant();
            CtBotpHelper.ctSyncDoOp(tenant,"ap_finapbill","unaudit",needCtSyncUnAuditIds);
        }
    }

    /**
     * 中台接口处理反审核
     * @param entities 财务应付集合
     */
    private void invokeCTUnAuditApi(DynamicObject[] entities) {
        // Same gates as the callers, so this method does nothing outside CT mode or off the group
        // tenant.
        if(!CtBotpHelper.isCt()) {
            return;
        }
        if(!CtBotpHelper.isGroupTenant()) {
            return;
        }
        // 收集源头单据ID
        List<Long> srcBillIds = new ArrayList<>(8);
        // 源单ID与财务应付对应关系
        Map<Long, List<DynamicObject>> srcIdAndEntityMap= new HashMap<>(8);
        Long srcBillId;
        // Only written-off bills are keyed by sourcebillid. For example, bills A and B that share
        // source id 100 give map 100 → [A, B] and add 100 twice to srcBillIds.
        for (DynamicObject entity : entities) {
            if(entity.getBoolean("iswrittenoff")){
                srcBillId = entity.getLong("sourcebillid");
                srcBillIds.add(srcBillId);
                List<DynamicObject> tempList = srcIdAndEntityMap.getOrDefault(srcBillId, new ArrayList<>(8));
                tempList.add(entity);
                srcIdAndEntityMap.put(srcBillId , tempList);
            }
        }
        // 查询BOTP源单据
        QFilter filter = new QFilter("id", "in" , srcBillIds);
        filter.and("billsrctype", "=", "21");
        DynamicObjectCollection srcBills = QueryServiceHelper.query(
                "ap_finapbill" ,"id" , filter.toArray());
        //取出需要调取中台API的业务单据信息
        List<DynamicObject> needCTBizBills = new ArrayList<>(8);
        // Each matched source id is mapped back to the local bills that were written off against
        // it.
        for (DynamicObject srcBill : srcBills) {
            List<DynamicObject> bills = srcIdAndEntityMap.get(srcBill.getLong("id"));
            if(bills.isEmpty()){
                continue;
            }
            needCTBizBills.addAll(bills);
        }
        // When no source bill qualifies, no tenant lookup or API call is made.
        if(needCTBizBills.isEmpty()){
            return;
        }
        // 组织分类源单业务编号
        Map<Long, List<String>> orgIdAndSrcBillNosMap= new HashMap<>(8);
        // 分类请求参数
        Long orgId;
        String srcBillNo;
        // Source bill numbers are grouped by the bill's org id, because the tenant is resolved per
        // org.
        for (DynamicObject bill : needCTBizBills) {
            orgId = bill.getLong("org.id");
            srcBillNo = bill.getString("sourcebillno");
            List<String> tempList = orgIdAndSrcBillNosMap.getOrDefault(orgId, new ArrayList<>(8));
            tempList.add(srcBillNo);
            orgIdAndSrcBillNosMap.put(orgId , tempList);
        }
        // 组织ID查询对应租户信息
        Map<Long, CtsyTenant> ctsyTenantMap = CtBotpHelper.getCtsyTenant(new ArrayList<>(orgIdAndSrcBillNosMap.keySet()));

        // 单据组织及对应租户
        Map<String,CtsyTenant> idAndctsyTenantMap = new HashMap<>(8);
        // The key joins tenantId and accountId, so orgs that resolve to the same tenant and
        // account share one key and one tenant object.
        for (Map.Entry<Long, CtsyTenant> longCtsyTenantEntry : ctsyTenantMap.entrySet()) {
            CtsyTenant value = longCtsyTenantEntry.getValue();
            String key = value.getTenantId() + value.getAccountId();
            idAndctsyTenantMap.put(key, value);
        }
        // 收集同一个租户下需要的单据
        Map<String,List<String>> tenantAndSrcBillNoParamMap = new HashMap<>(8);
        // Merges the bill numbers of every org under the same key. For example, org 1 → [N1] and
        // org 2 → [N2] on the same tenant and account give key → [N1, N2].
        for (Map.Entry<Long, CtsyTenant> entry : ctsyTenantMap.entrySet()) {
            orgId = entry.getKey();
            CtsyTenant value = entry.getValue();
            String key = value.getTenantId() + value.getAccountId();
            List<String> billNos = orgIdAndSrcBillNosMap.get(orgId);
            if(billNos.isEmpty()){
                continue;
            }
            List<String> tempBillNos = tenantAndSrcBillNoParamMap.getOrDefault(key, new ArrayList<>(8));
            tempBillNos.addAll(billNos);
            tenantAndSrcBillNoParamMap.put(key , tempBillNos);
        }
        //开始按照组装好的参数请求中台API
        // 请求参数：租户ID+中台账号
        for (Map.Entry<String, List<String>> entry : tenantAndSrcBillNoParamMap.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();

            // 根据租户及中台账号查找对应的租户信息
            CtsyTenant ctsyTenant = idAndctsyTenantMap.get(key);
            if(ctsyTenant != null){
                String url = ApiUrlEnum.FINAPWRITEOFFUNAUDIT.getValue();
                //组装参数
                Map<String,Object> param = new HashMap<>(8);
                param.put("srcBillNos",value);
                CtBotpHelper.doPostWebApi(ctsyTenant,url,param);
            }
        }
    }
}
