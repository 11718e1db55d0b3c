/*
 * Mirrors a receivable bill (ar_finarbill) audit to the tenants the bills came from, at the start
 * of the local transaction. It runs only in CT mode on the group tenant. Bills with billsrctype
 * "21" are grouped per tenant, and the distinct numeric e_srcsysbillid values from their "entry"
 * rows are sent as an "audit" op. Tenants with no ids get no request.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * 审核 插件
 */
public class CtFinArAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Logs only the start of ctSyncAudit.
     */
    private static final Log logger = LogFactory.getLog(CtFinArAuditOp.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Loads billsrctype and the entry source id that the filter and id collection read.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billsrctype");
        fieldKeys.add("entry.e_srcsysbillid");
        fieldKeys.add("sourcebilltype");
        fieldKeys.add("istransfer");
        fieldKeys.add("billtype");
        fieldKeys.add("e_srcid");
    }

    /**
     * Left empty, so this plugin does no work after the transaction.
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        // Called in beginOperationTransaction, so the remote audit is requested inside the local
        // transaction's start rather than after it commits.
        DynamicObject[] entities = e.getDataEntities();
        //判断是否ct版，不是ct版则不执行
        if(!CtBotpHelper.isCt()) {
            return;
        }
        //只有集团执行CT审核同步
        if(!CtBotpHelper.isGroupTenant()) {
            return;
        }
        // Only "21" bills are synced; any other or null billsrctype is ignored.
        List<DynamicObject> ctSyncbills = new ArrayList<>(entities.length);
        for(DynamicObject bill : entities) {
            String billsrctype = bill.getString("billsrctype");
            if("21".equals(billsrctype)) {
                ctSyncbills.add(bill);
            }
        }
        //同步中台源单据
        ctSyncAudit(ctSyncbills);
    }

    private void ctSyncAudit(List<DynamicObject> ctSyncbills){

        // An empty list returns before the tenant lookup.
        if(ctSyncbills.size() == 0){
            //不需要同步
            return;
        }

        logger.info("CtFinArAuditOp.ctSyncAudit start");
        //查询需要同步的租户信息
        List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(ctSyncbills);
        for (TenantParam tenantParam : TenantParamList) {
            //获取当前租户的单据集合
            List<DynamicObject> bills = tenantParam.getBills();
            Set<Long> erpBillIds = new HashSet<>(bills.size());
            for (DynamicObject bill : bills) {
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                //获取源单id集合
                for (DynamicObject entry : entrys) {
                    String e_srcsysbillid = entry.getString("e_srcsysbillid");
                    // Rows without a source id are skipped; a non-numeric id would make
                    // Long.valueOf throw NumberFormatException.
                    if(ObjectUtils.isEmpty(e_srcsysbillid)){
                        continue;
                    }
                    erpBillIds.add(Long.valueOf(e_srcsysbillid));
                }
            }
            // A tenant whose bills produced no source ids is skipped, so no empty "audit" request
            // is sent.
            if(erpBillIds.size() > 0) {
                //组装中台参数,发送中台请求执行审核操作
                CtsyTenant tenant = tenantParam.getTenant();
                CtBotpHelper.ctSyncDoOp(tenant,"ar_finarbill","audit",erpBillIds);
            }
        }
    }
}
