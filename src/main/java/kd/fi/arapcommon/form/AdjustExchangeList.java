/*
 * Backs the list of exchange-rate adjustment bills for either payables or receivables, chosen by
 * getParam from the bizSystem custom parameter or the service app id. After a successful
 * genadjexch operation it takes a mutex, runs the adjustment once per selected main org, reports
 * one combined result and refreshes the list. Before that, filterContainerInit limits the org
 * filter to permitted orgs that have an ap_init or ar_init record, and setFilter narrows rows to
 * the current business system. A hyperlink click opens the bill in edit mode.
 */
package kd.fi.arapcommon.form;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.arapcommon.helper.MutexLockHelper;
import kd.fi.arapcommon.service.adjustexch.AdjustExchHelper;
import kd.fi.arapcommon.service.adjustexch.AdjustExchangeService;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.vo.adjexch.AdjustExchangeResult;

public class AdjustExchangeList extends AbstractListPlugin {
    
    protected static final Log logger = LogFactory.getLog(kd.fi.arapcommon.form.AdjustExchangeList.class);

    /**
     * Localized text handed to MutexLockHelper.requireMutex with each lock request made below.
     */
    public final String info = ResManager.loadKDString("当前系统正在执行该操作，请稍后重试。", "AdjustExchangeList_0", "fi-arapcommon");
    /**
     * Name of the custom show parameter that getParam reads before falling back to the service app
     * id.
     */
    private static final String bizSystem = "bizSystem";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Only genadjexch triggers work here, and only when the platform reports that the
        // operation itself succeeded; other keys pass through untouched.
        String key = e.getOperateKey();
        switch (key) {
            case "genadjexch":
                if (e.getOperationResult().isSuccess()) {
                    adjustexch();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 调汇 执行方法
     */
    private void adjustexch() {
        String param = this.getParam();
        if (param != null) {
            // The value is upper-cased with a fixed locale, so "ap" and "Ap" both select payables;
            // any other value runs nothing, but the list is still refreshed.
            switch (param.toUpperCase(Locale.ENGLISH)) {
                case "AP":
                    apAdjustexch();
                    break;
                case "AR":
                    arAdjustexch();
                    break;
                default:
                    break;
            }
            // Reloads the list so bills created by the adjustment become visible.
            this.getView().invokeOperation("refresh");
        } else {
            // Reached only for a null value; getParam itself throws when both of its sources are
            // empty.
            throw new KDBizException(ResManager.loadKDString("业务系统不能为空。", "AdjustExchangeList_1", "fi-arapcommon"));
        }
    }

    /**
     * 调汇 执行方法
     */
    private void arAdjustexch() {
        Set<Long> set = new HashSet<>(1);
        // The lock key is a single id derived from the hash of a fixed string, so every
        // receivables run competes for the same key in the ap_adjexchbill / tbladjustexch group.
        set.add((long) "arAdjustexch".hashCode());
        // The lock is requested before the try block, so the finally below runs, and releases the
        // key, only once this call holds it.
        MutexLockHelper.requireMutex("ap_adjexchbill", set, "tbladjustexch", info);
        try {
            IListView listView = (IListView) getView();
            List<Long> mainOrgIds = listView.getSelectedMainOrgIds();
            // Org ids come from the main org filter selected on the list; an empty selection
            // aborts inside the try, and the finally still releases the lock.
            if (mainOrgIds.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("筛选条件未选中组织，无法生成调汇单。", "AdjustExchangeList_2", "fi-arapcommon"));

            }
            List<AdjustExchangeResult> resultList = new ArrayList<>(mainOrgIds.size());
            for (Object o : mainOrgIds) {
                Long orgid = (Long) o;
                // Each org gets its own service call carrying only the system code and org id,
                // with the other arguments false or null. Results are collected rather than
                // stopping at the first failure.
                AdjustExchangeService adjustExchangeService = new AdjustExchangeService();
                resultList.add(adjustExchangeService.adjustExchange("AR", orgid, false, null, null, null));
            }
            // A single failed org turns the whole run into the error notification; no per-org
            // detail is shown here.
            boolean isSuccess = true;
            for (AdjustExchangeResult result : resultList) {
                if (!result.isSuccess()) {
                    isSuccess = false;

                }
            }
            if (isSuccess) {
                getView().showSuccessNotification(ResManager.loadKDString("调汇单生成成功。", "AdjustExchangeList_3", "fi-arapcommon"));
            } else {
                getView().showErrorNotification(ResManager.loadKDString("调汇单失败", "AdjustExchangeList_4", "fi-arapcommon"));
            }
        }finally {
            logger.info("--------实体名：ar_adjexchbill，释放互斥锁--------");
             MutexLockHelper.batchRelease("ap_adjexchbill", set, "tbladjustexch");
        }
    }
    /**
     * Same steps as arAdjustexch, but with the payables system code and a lock key hashed from a
     * different string, so payables and receivables runs use separate keys in the same lock group.
     */
    private void apAdjustexch() {
        Set<Long> set = new HashSet<>(1);
        set.add((long) "apAdjustexch".hashCode());
        MutexLockHelper.requireMutex("ap_adjexchbill", set, "tbladjustexch", info);
        try {
            IListView listView = (IListView) getView();
            List<Long> mainOrgIds = listView.getSelectedMainOrgIds();
            if (mainOrgIds.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("筛选条件未选中组织，无法生成调汇单。", "AdjustExchangeList_2", "fi-arapcommon"));
            }
            List<AdjustExchangeResult> resultList = new ArrayList<>(mainOrgIds.size());
            for (Object o : mainOrgIds) {
                Long orgid = (Long) o;
                AdjustExchangeService adjustExchangeService = new AdjustExchangeService();
                resultList.add(adjustExchangeService.adjustExchange("AP", orgid, false, null, null, null));
            }
            boolean isSuccess = true;
            for (AdjustExchangeResult result : resultList) {
                if (!result.isSuccess()) {
                    isSuccess = false;

                }
            }
            if (isSuccess) {
                getView().showSuccessNotification(ResManager.loadKDString("调汇单生成成功。", "AdjustExchangeList_3", "fi-arapcommon"));
            } else {
                getView().showErrorNotification(ResManager.loadKDString("调汇单失败", "AdjustExchangeList_4", "fi-arapcommon"));
            }
        }finally {
            logger.info("--------实体名：ap_adjexchbill，释放互斥锁--------");
            MutexLockHelper.batchRelease("ap_adjexchbill", set, "tbladjustexch");
        }

    }

    /**
     * 设置组织过滤的可选项与默认值
     *
     * @param args args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // getOrgFilterItems throws when no org qualifies, so orgComboItem has at least one entry
        // from here on, which the get(0) fallback below relies on.
        List<ComboItem> orgComboItem = getOrgFilterItems(getFinishedSettingOrgs());
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        Object initOrg = this.getView().getFormShowParameter().getCustomParam("initOrg");
		// 判断是否从结账明细打开
		String parentFormId = this.getView().getFormShowParameter().getParentFormId();
		// When the list is opened from the period-close details form, the org filter offers the
		// same choices but starts with an empty default instead of a preselected org.
		boolean isperiofromclose = "gl_periodclosedetails".equals(parentFormId);
		if (isperiofromclose) {
			for (FilterColumn f : filterColumnList) {
				CommonFilterColumn column = (CommonFilterColumn) f;
				String key = column.getFieldName();
				// 只设置组织字段
				if (key.startsWith("org")) {
					column.setComboItems(orgComboItem);
					column.setDefaultValue("");
					break;
				}
			}
		}else {
	        for (FilterColumn f : filterColumnList) {
	            CommonFilterColumn column = (CommonFilterColumn) f;
	            String key = column.getFieldName();
	            //只设置组织字段
	            if (key.startsWith("org")) {
	                column.setComboItems(orgComboItem);
	                // An initOrg custom parameter wins over everything else. Otherwise the current
	                // org is the default only if the choices contain a matching item; failing
	                // that, the first choice is used. For example, with choices [orgA, orgB] and a
	                // current org outside them, orgA becomes the default.
	                if (!ObjectUtils.isEmpty(initOrg)) {
	                    column.setDefaultValue(initOrg.toString());
	                    break;
	                }
	                Long currentOrg = RequestContext.get().getOrgId();
	                ComboItem comboItem = new ComboItem(new LocaleString("curOrg"), currentOrg.toString());
	                if (EmptyUtils.isNotEmpty(currentOrg) && orgComboItem.contains(comboItem)) {
	                    column.setDefaultValues(new Object[]{
	                            currentOrg.toString()
	                    });
	                } else {
	                    column.setDefaultValue(orgComboItem.get(0).getValue());
	                }
	                break;
	            }
	        }
		}
    }

    /**
     * 组装数据
     *
     * @param orgs orgs
     * @return org
     */
    private List<ComboItem> getOrgFilterItems(List<DynamicObject> orgs) {
        List<ComboItem> org = new ArrayList<>();
        if (null != orgs && orgs.size() > 0) {
            for (DynamicObject object : orgs) {
                // Each org becomes a choice labelled with its name and carrying its id as the
                // value.
                org.add(new ComboItem(new LocaleString(object.getString("name")), object.getString("id")));
            }
            return org;
        } else {
            throw new KDBizException(ResManager.loadKDString("当前不存在已经结束初始化的组织", "AdjustExchangeList_5", "fi-arapcommon"));
        }
    }

    /**
     * 判断组织是否启用AP、AR的开账初始化
     *
     * @return 结束初始化的组织
     */
    private List<DynamicObject> getFinishedSettingOrgs() {
        List<DynamicObject> orgs = new LinkedList<>();
        // 查询结束初始化的组织
        Long userId = RequestContext.get().getCurrUserId();
        // An empty parameter falls back to payables. The entity name below is for receivables only
        // when the parameter is AR, so any other value maps to payables.
        String apar = ObjectUtils.isEmpty(this.getParam()) ? "AP" : this.getParam();

        // 获取有权限的组织
        List<Long> orgIds = getAuthorizedBankOrg(userId, AdjustExchHelper.getAdjExchBillEntityName("AR".equalsIgnoreCase(getParam())),
                "47150e89000000ac", "fisaccounting", apar);

        // Only init records whose org is in the permitted list are loaded. The org object of each
        // record is returned, so an org appears once per record found.
        String formId = "AP".equalsIgnoreCase(apar) ? "ap_init" : "ar_init";
        QFilter filter = new QFilter("org", "in", orgIds);
        DynamicObject[] finishSettingInitInfos = BusinessDataServiceHelper.load(formId, "org", new QFilter[]{filter});
        for (DynamicObject info : finishSettingInitInfos) {
            orgs.add(info.getDynamicObject("org"));
        }
        return orgs;
    }

    /**
     * Returns ids of enabled orgs whose given attribute flag is true. Unless the user has
     * permission on all orgs, the ids are also limited to the orgs the user may use for that app,
     * entity and permission item. The app id is lower-cased before the permission lookup, and rows
     * come from the cached bos_org query, so their order follows that map.
     */
    public static List<Long> getAuthorizedBankOrg(Long userId, String entityId, String permissionItem, String attributes, String appID) {
        logger.info("AdjustExchangeList.getAuthorizedBankOrg() start. put param: userId:" + userId + ", entityId:" + entityId + ", attributes:" + attributes + ", appID:" + appID);

        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, appID.toLowerCase(), entityId, permissionItem);
        QFilter enableBoolean = new QFilter("enable", "=", Boolean.TRUE);
        QFilter attriBoolean = new QFilter(attributes, "=", Boolean.TRUE);
        Map<Object, DynamicObject> orgObjs;
        if (result.hasAllOrgPerm()) {
            orgObjs = BusinessDataServiceHelper.loadFromCache("bos_org", "id", new QFilter[]{enableBoolean, attriBoolean});
        } else {
            List<Long> orgIdList = result.getHasPermOrgs();
            QFilter idInList = new QFilter("id", "in", orgIdList);
            orgObjs = BusinessDataServiceHelper.loadFromCache("bos_org", "id", new QFilter[]{enableBoolean, attriBoolean, idInList});
        }
        List<Long> orgIds = new ArrayList(orgObjs.size() + 1);
        for (DynamicObject org : orgObjs.values()) {
            orgIds.add(org.getLong("id"));
        }
        logger.info("AccrualBaseListPlugin.getAuthorizedBankOrg() end. orgId size:" + orgIds.size());
        return orgIds;
    }

    /**
     * 重写过滤，从调汇记录跳转进入时按组织和期间过滤数据
     *
     * @param args 过滤参数
     */
    @Override
    public void setFilter(SetFilterEvent args) {
        super.setFilter(args);
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // These parameters are used only when isadjexchrecordjump is true; rows are then limited
        // to the business system, the given orgs and the given periods.
        List<Long> orgFilter = (List<Long>) listShowParameter.getCustomParam("orgFilter");
        List<Long> periodFilter = (List<Long>) listShowParameter.getCustomParam("periodFilter");
        Boolean isAdjExchRecordJump = (Boolean) listShowParameter.getCustomParam("isadjexchrecordjump");
        List<QFilter> qFilters = args.getQFilters();
        if (EmptyUtils.isNotEmpty(isAdjExchRecordJump) && isAdjExchRecordJump.equals(Boolean.TRUE)) {
            qFilters.add(new QFilter("bizsystem", "=", this.getParam()));
            qFilters.add(new QFilter("org", "in", orgFilter));
            qFilters.add(new QFilter("period", "in", periodFilter));
        } else {
            // Inside the BOTP tracker list no business-system filter is added, so tracked bills of
            // either system can be listed.
            if (!"botp_trackerlist".equals(this.getView().getFormShowParameter().getFormId())) {
                qFilters.add(new QFilter("bizsystem", "=", this.getParam()));
            }
        }
    }

    /**
     * 点击超链接时以编辑状态打开调汇单
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        Object pkId = billList.getFocusRowPkId();
        // Cancelling stops the default link handling, so the bill opens only through the
        // parameters below, in edit status on a new main tab.
        args.setCancel(true);
        BillShowParameter param = new BillShowParameter();
        param.setPkId(pkId);
        param.setStatus(OperationStatus.EDIT);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The form id follows the same rule as elsewhere here: receivables only when the parameter
        // is AR, otherwise payables.
        param.setFormId(AdjustExchHelper.getAdjExchBillEntityName("AR".equalsIgnoreCase(getParam())));
        getView().showForm(param);

    }

    private String getParam() {
        // The bizSystem custom parameter wins. When it is empty, the service app id is
        // upper-cased; when both are empty, a business exception is thrown, so callers never
        // receive an empty value.
        String param = (String) getView().getFormShowParameter().getCustomParam(bizSystem);
        if (EmptyUtils.isEmpty(param)) {
            String serviceAppID = getView().getFormShowParameter().getServiceAppId();
            if (EmptyUtils.isEmpty(serviceAppID)) {
                throw new KDBizException(String.format(ResManager.loadKDString("业务系统异常", "AdjustExchangeList_6", "fi-arapcommon")));
            }
            param = serviceAppID.toUpperCase();
        }
        return param;
    }
}
