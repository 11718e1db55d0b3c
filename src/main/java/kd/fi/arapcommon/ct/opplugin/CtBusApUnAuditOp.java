/*
 * Forwards an unaudit of ap_busbill bills to other tenants once the unaudit transaction ends. The
 * ischeckctbotplk flag is set on the operation option while validators are added, and the two
 * fields read later are loaded during property preparation. endOperationTransaction does nothing
 * unless CtBotpHelper.isCt and CtBotpHelper.isGroupTenant both return true. Bills are grouped by
 * tenant through getCtsyTenantByBills. For each group, the e_srcsysbillid values from the entries
 * of bills with source type "21" are sent to that group's tenant as an "unaudit" operation.
 */
package kd.fi.arapcommon.ct.opplugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.TenantParam;

public class CtBusApUnAuditOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(CtBusApUnAuditOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        OperateOption option = this.getOption();
        // The variable is written to the same option object that the operation's validators and
        // later events read, so they see "false" for ischeckctbotplk.
        option.setVariableValue("ischeckctbotplk", "false");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // billsrctype and the entry field e_srcsysbillid are both read in endOperationTransaction,
        // so they are added to the loaded field keys here.
        fieldKeys.add("billsrctype");
        fieldKeys.add("e_srcsysbillid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        // 是否集团多组织合并
        if (!CtBotpHelper.isCt()) {
            return;
        }
        // 非集团
        if (!CtBotpHelper.isGroupTenant()) {
            return;
        }
        // 反审核成功后，根据各组织的下推关系，调反审核逻辑
        // 先按照组织meta区分
        List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(Arrays.asList(entities));
        // One ctSyncDoOp call is made per tenant group, including groups where no bill has source
        // type "21", in which case the set passed is empty; ids are never merged across groups.
        for (TenantParam tenantParam : TenantParamList) {
            // 获取下游单据id
            List<DynamicObject> bills = tenantParam.getBills();
            // A set, so several entries carrying the same source id, e.g. "1001", "1001", produce
            // the single id 1001.
            Set<Long> needCtSyncUnAuditIds = new HashSet<>(entities.length);
            for (DynamicObject bill : bills) {
                // Only bills synced from the center (billsrctype "21") are unaudited there.
                if (!"21".equals(bill.getString("billsrctype"))) {
                    continue;
                }
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entrys) {
                    //  获取推送的originid
                    String e_srcsysbillid = entry.getString("e_srcsysbillid");
                    if (ObjectUtils.isEmpty(e_srcsysbillid)) {
                        continue;
                    }
                    // A value that is not a decimal long makes Long.valueOf throw
                    // NumberFormatException, which leaves this event before any remaining group is
                    // sent.
                    needCtSyncUnAuditIds.add(Long.valueOf(e_srcsysbillid));
                }
            }
            // 构建ctsync客户端
            CtsyTenant tenant = tenantParam.getTenant();
            // 调旧云的反审核接口
            CtBotpHelper.ctSyncDoOp(tenant, "ap_busbill", "unaudit", needCtSyncUnAuditIds);
        }
    }

}
