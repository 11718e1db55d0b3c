/*
 * A receivable bill list plugin that adds CT invoice pushing to the tbl_issue button, on top of
 * the list hidden-operation behaviour. It loads the selected receivable bills, keeps those with
 * billsrctype "21", and collects their first entries' source system bill ids. It then resolves one
 * target tenant for them, calls the CT push-invoice API and opens the first returned invoice in
 * that tenant. The CT path is chosen by whether any source id was collected, not merely by whether
 * a "21" bill was selected.
 */
package kd.fi.arapcommon.ct.formplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.param.TenantParam;

/**
 * <pre>
 * CT环境-CT-应收单（列表）的插件
 *
 * </pre>
 *
 */
public class CtFinArBillList extends CtBillHiddenOpList {

    private static final String BILLLIST = "billlistap";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 获取被点击的按钮的key
        String key = evt.getItemKey();

        // The selection is read before the key check, so it happens on every toolbar click.
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Object[] pks = selectedRows.getPrimaryKeyValues();

        if ("tbl_issue".equals(key)) {
            // A set removes duplicates, so two bills sharing one source system id push that id
            // once.
            Set<Long> srcSysBillIds = new HashSet<>(pks.length);
            List<DynamicObject> srcSysBills = new ArrayList<>(pks.length);

            // Selected rows give only primary keys, so the bills are loaded by id with billsrctype
            // and the entry's e_srcsysbillid for the filter below.
            DynamicObject[] bills = BusinessDataServiceHelper.load("ar_finarbill", "id,org,billsrctype,e_srcsysbillid", new QFilter[]{new QFilter("id", "in", pks)});
            // 获取应收单-源系统ID并判断账单来源是否为财务中心推送
            for (DynamicObject bill : bills) {

                String billsrctype = bill.getString("billsrctype");
                if("21".equals(billsrctype)) {
                    // A "21" bill joins srcSysBills even when its id is blank, so it counts as
                    // handled in the later size comparison.
                    srcSysBills.add(bill);
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                    // Only the first entry is read. For example, a bill whose entries carry ids 5
                    // and 6 contributes only 5.
                    String e_srcsysbillid = entrys.get(0).getString("e_srcsysbillid");
                    if (!ObjectUtils.isEmpty(e_srcsysbillid)) {
                        srcSysBillIds.add(Long.valueOf(e_srcsysbillid));
                    }
                }
            }

            // If no selected bill came from the finance centre, all of them go through the
            // ordinary push; otherwise only the finance-centre bills are pushed, and the user is
            // told that the other selected bills are left for the ordinary push.
            if(srcSysBillIds.size() > 0) {
                // 获取所属的目标单租户
                List<TenantParam> TenantParamList = CtBotpHelper.getCtsyTenantByBills(srcSysBills);
                // When no tenant is found, the method stops before any push.
                if(TenantParamList.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("获取目标单租户信息失败。", "CtFinArBillList_1", "fi-arapcommon"));
                    return;
                }
                // A selection that spans several target tenants is refused as a whole, unlike the
                // form plugin, which only warns.
                if(TenantParamList.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("不能同时选择多张“目标租户”不同的单据。", "CtFinArBillEdit_1", "fi-arapcommon"));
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
                Long billId = Long.parseLong(data.get(0).toString());

                // 拼接跳转URL并跳转
                String fullUrl = CtBotpHelper.buildUrl(sTenantCode, sAccountId, sEntityKey, billId, sAccountId);
                this.getView().openUrl(fullUrl);
                // For example, with three loaded bills of which two have billsrctype "21", the
                // invoice opens and the user is told the third bill was not invoiced.
                if (srcSysBills.size() < bills.length) {
                    this.getView().showTipNotification(ResManager.loadKDString("其他来源的单据未开票，请单独选择后开票。", "CtFinArBillList_2", "fi-arapcommon"));
                }
            } else {
                // This branch runs when no "21" bill carries a source id; the standard operation
                // then handles the whole selection.
                this.getView().invokeOperation("pushinvoice");
            }
        }
    }
}
