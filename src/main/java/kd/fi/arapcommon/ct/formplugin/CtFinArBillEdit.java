/*
 * A receivable bill form plugin that adds a push-invoice button on top of the CT hidden-operation
 * form behaviour. For a bill whose billsrctype is "21", it takes the first entry's source system
 * bill id and looks up the target tenant through CtBotpHelper. It then calls the CT push-invoice
 * API on that tenant and opens the returned invoice there through a built URL. Any other bill runs
 * the ordinary pushinvoice operation instead.
 */
package kd.fi.arapcommon.ct.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * <pre>
 * CT环境-CT-应收单（单据）的插件
 *
 * </pre>
 *
 */
public class CtFinArBillEdit extends CtBillHiddenOpEdit {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 获取被点击的按钮的key
        String key = evt.getItemKey();
        // 判断是否点击了推送发票按钮
        if ("bar_pushinvoice".equals(key)) {

            DynamicObject finArBill = this.getModel().getDataEntity(true);
            // 获取应收单-账单来源
            String billsrctype = finArBill.getString("billsrctype");
            // At most one id is collected, because only the first entry is read.
            Set<Long> srcSysBillIds = new HashSet<>(1);
            // 账单来源判断是否为财务中心推送
            if("21".equals(billsrctype)) {
                // 获取应收单-源系统ID
                DynamicObjectCollection entrys = finArBill.getDynamicObjectCollection("entry");
                // A bill with no entries, or with a blank e_srcsysbillid, still reaches the tenant
                // lookup and the push call, with an empty id set.
                if(entrys.size() > 0) {
                    String e_srcsysbillid = entrys.get(0).getString("e_srcsysbillid");
                    if (!ObjectUtils.isEmpty(e_srcsysbillid)) {
                        // Long.valueOf throws NumberFormatException if the stored id is not
                        // numeric.
                        srcSysBillIds.add(Long.valueOf(e_srcsysbillid));
                    }
                }

                List<DynamicObject> bills = new ArrayList<>(1);
                // The single current bill is wrapped in a list because the tenant lookup takes a
                // batch.
                bills.add(finArBill);

                // 获取所属的目标单租户，存在多个目标单租户时给出提示
                List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(bills);
                // This warning does not stop the push; execution continues with the first tenant
                // in the list.
                if(TenantParamList.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("不能同时选择多张“目标租户”不同的单据。", "CtFinArBillEdit_1", "fi-arapcommon"));
                }
                // Stops with the list form's message when no tenant is found.
                if (TenantParamList.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("获取目标单租户信息失败。", "CtFinArBillList_1", "fi-arapcommon"));
                    return;
                }
                TenantParam tenantParam = TenantParamList.get(0);

                // The target tenant's account id and tenant id feed the URL, and the account id is
                // passed to buildUrl twice.
                String sAccountId = tenantParam.getTenant().getAccountId().toString();
                String sTenantCode = tenantParam.getTenant().getTenantId();
                String sEntityKey = "ar_invoice";

                // 调用推送API
                String apiUrl = ApiUrlEnum.CTPUSHINVOICE.getValue();
                Map<String, Object> resultMap = CtBotpHelper.ctPushBill(tenantParam.getTenant(), apiUrl, srcSysBillIds);

                // 获取返回数据中的第一个单据ID
                List<Object> data = (List<Object>) resultMap.get("data");
                // The element is converted through toString, so a numeric or a string id both
                // parse; a non-numeric one throws NumberFormatException.
                Long billId = Long.parseLong(data.get(0).toString());

                // 拼接跳转URL并跳转
                String fullUrl = CtBotpHelper.buildUrl(sTenantCode, sAccountId, sEntityKey, billId, sAccountId);
                this.getView().openUrl(fullUrl);
            } else {
                // Bills from other sources fall back to the form's standard pushinvoice operation.
                this.getView().invokeOperation("pushinvoice");
            }
        }
    }
}
