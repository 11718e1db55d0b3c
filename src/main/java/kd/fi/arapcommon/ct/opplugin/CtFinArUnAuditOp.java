/*
 * Runs receivable bill unaudit when collaboration (CT) is enabled, and both hooks act only on the
 * group tenant. Before the transaction, written-off bills whose source bill is a local
 * ar_finarbill with billsrctype "21" are handled. Their sourcebillno values are grouped by org,
 * then by tenant and account, and posted to the write-off unaudit API of each tenant. After the
 * transaction, bills not written off are grouped by tenant. The e_srcsysbillid values of the
 * billsrctype "21" bills are sent to that tenant as an ar_finarbill unaudit operation. Written-off
 * and not-written-off bills therefore take separate paths.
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

public class CtFinArUnAuditOp extends AbstractOperationServicePlugIn {

    private final static Log logger = LogFactory.getLog(CtFinArUnAuditOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //关闭CT botp关联校验
        OperateOption option = this.getOption();
        // The variable is set on this operation's option while validators are added, so any code
        // that reads "ischeckctbotplk" during this unaudit sees "false".
        option.setVariableValue("ischeckctbotplk", "false");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("sourcebillno");
        fieldKeys.add("sourcebillid");
        fieldKeys.add("iswrittenoff");
        fieldKeys.add("org");
        // The entry-level source system id is loaded here because endOperationTransaction reads it
        // for each entry.
        fieldKeys.add("entry.e_srcsysbillid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        if (!CtBotpHelper.isCt()) return;
        DynamicObject[] entities = e.getDataEntities();

        logger.info("CtFinArUnAuditOp.beforeExecuteOperationTransaction invokeCTUnAuditApi start");
        this.invokeCTUnAuditApi(entities);
        logger.info("CtFinArUnAuditOp.beforeExecuteOperationTransaction invokeCTUnAuditApi end");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        //开启CT
        if (!CtBotpHelper.isCt()) return;
        //仅集团租户向源头租户推送反审核
        if(!CtBotpHelper.isGroupTenant()) return;
        //未核销的单据集合
        List<DynamicObject> notWriteOffBills = new ArrayList<>(8);
        // Only bills whose iswrittenoff is false are collected. Written-off bills were already
        // handled before the transaction.
        for(DynamicObject entity : entities){
            if(!entity.getBoolean("iswrittenoff")) notWriteOffBills.add(entity);
        }
        //构造请求参数对象
        List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(notWriteOffBills);
        for(TenantParam tenantParam : TenantParamList){
            List<DynamicObject> bills = tenantParam.getBills();
            // A new id set is built for each tenant, so each tenant receives only the ids of its
            // own bills.
            Set<Long> needCtSyncUnAuditIds = new HashSet<>(entities.length);
            for(DynamicObject bill : bills){
                // Only bills synced from the center (billsrctype "21") are unaudited there.
                if(!"21".equals(bill.getString("billsrctype"))) continue;
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                for(DynamicObject entry : entrys){
                    String e_srcsysbillid = entry.getString("e_srcsysbillid");
                    if(ObjectUtils.isEmpty(e_srcsysbillid)) continue;
                    // Long.valueOf parses the id, so a value that is not a number throws
                    // NumberFormatException and aborts the loop.
                    needCtSyncUnAuditIds.add(Long.valueOf(e_srcsysbillid));
                }
            }
            CtsyTenant tenant = tenantParam.getTenant();
            // The unaudit operation is sent once per tenant, even when no entry gave an id and the
            // set is empty.
            CtBotpHelper.ctSyncDoOp(tenant, "ar_finarbill", "unaudit", needCtSyncUnAuditIds);
        }
    }
    private void invokeCTUnAuditApi(DynamicObject[] entities) {
        //本SaaS是中心级协同单据
        if(!CtBotpHelper.isGroupTenant()) return;
        List<Long> srcBillIds = new ArrayList<>(8);
        Map<Long, List<DynamicObject>> srcIdAndEntityMap = new HashMap<>(8);
        // Written-off bills are keyed by sourcebillid, and bills that share a source id are
        // appended to the same list. srcBillIds can hold repeats, which the IN filter absorbs.
        for(DynamicObject entity : entities){
            if(entity.getBoolean("iswrittenoff")){
                Long srcBillId = entity.getLong("sourcebillid");
                srcBillIds.add(srcBillId);
                List<DynamicObject> tempList = srcIdAndEntityMap.getOrDefault(srcBillId, new ArrayList<>(8));
                tempList.add(entity);
                srcIdAndEntityMap.put(srcBillId, tempList);
            }
        }
        // This keeps only the source ids that belong to a local ar_finarbill with billsrctype
        // "21". Every other written-off bill is dropped from the request.
        QFilter filter = new QFilter("id", "in", srcBillIds);
        filter.and("billsrctype","=","21");
        DynamicObjectCollection srcBills = QueryServiceHelper.query("ar_finarbill", "id",filter.toArray());
        //真正需要调用业务云反审核接口的单据（在中心核销反审核）
        List<DynamicObject> needCTBizBills = new ArrayList<>(8);
        for(DynamicObject srcBill : srcBills){
            List<DynamicObject> bills = srcIdAndEntityMap.get(srcBill.getLong("id"));
            if(!bills.isEmpty()) needCTBizBills.addAll(bills);
        }

        if(needCTBizBills.isEmpty()) return;

        //orgid and sysbillnos
        Map<Long, List<String>> orgIdAndSrcBillNosMap = new HashMap<>(8);
        // Source bill numbers are grouped by each bill's org, because tenants are resolved per
        // org.
        for(DynamicObject bill : needCTBizBills){
            Long orgId = bill.getLong("org.id");
            String srcBillNo = bill.getString("sourcebillno");
            List<String> tempList = orgIdAndSrcBillNosMap.getOrDefault(orgId, new ArrayList<>(8));
            tempList.add(srcBillNo);
            orgIdAndSrcBillNosMap.put(orgId, tempList);
        }

        // The key is tenantId and accountId joined as text, so orgs that resolve to the same
        // tenant and account share one key. For example, org 1 → (T, A) and org 2 → (T, A) both
        // give key "TA", and their bill numbers merge into one list.
        Map<Long, CtsyTenant> ctsyTenantMap = CtBotpHelper.getCtsyTenant(new ArrayList<>(orgIdAndSrcBillNosMap.keySet()));
        Map<String, CtsyTenant> idAndctsyTenantMap = new HashMap<>(8);
        for(Map.Entry<Long, CtsyTenant> longCtsyTenantEntry : ctsyTenantMap.entrySet()){
            CtsyTenant value = longCtsyTenantEntry.getValue();
            String key = value.getTenantId() + value.getAccountId();
            idAndctsyTenantMap.put(key, value);
        }
        Map<String, List<String>> tenantAndSrcBillNoParamMap = new HashMap<>(8);
        for(Map.Entry<Long, CtsyTenant> entry : ctsyTenantMap.entrySet()){
            Long orgId = entry.getKey();
            CtsyTenant value = entry.getValue();
            String key = value.getTenantId() + value.getAccountId();
            List<String> billNos = orgIdAndSrcBillNosMap.get(orgId);
            if(!billNos.isEmpty()){
                List<String> tempBillNos = tenantAndSrcBillNoParamMap.getOrDefault(key, new ArrayList<>(8));
                tempBillNos.addAll(billNos);
                tenantAndSrcBillNoParamMap.put(key, tempBillNos);
            }
        }

        // One POST goes to each tenant key, carrying all of its source bill numbers under
        // "srcBillNos".
        for(Map.Entry<String, List<String>> entry : tenantAndSrcBillNoParamMap.entrySet()){
            String key = entry.getKey();
            List<String> value = entry.getValue();
            CtsyTenant ctsyTenant = idAndctsyTenantMap.get(key);
            if(ctsyTenant != null){
                String url = ApiUrlEnum.FINARWRITEOFFUNAUDIT.getValue();
                Map<String, Object> param = new HashMap<>(8);
                param.put("srcBillNos", value);
                CtBotpHelper.doPostWebApi(ctsyTenant, url, param);
            }
        }
    }
}
