/*
 * Static bridges from accounts-payable and accounts-receivable business code to extension plugins,
 * each registered under a fixed scene code. Every method builds a PluginProxy for one extension
 * interface and scene code, then runs the plugins through callReplace or callReplaceIfPresent.
 * Plugin output is then merged in one of a few ways: as a boolean AND, by map putAll, by joining
 * QFilters with and, by taking the first result, or by rejecting more than one result. Apart from
 * the settle-match proxy cached in SettleMatchExtContext, no state is shared between calls.
 * Callers can invoke the methods in any order.
 */
package kd.fi.arapcommon.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.list.ListFilterParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.business.piaozone.info.InvoiceVO;
import kd.fi.arapcommon.service.ext.SettleMatchExtContext;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.fi.ap.extpoint.adjustDiff.IFilterAdjustDiffBill;
import kd.sdk.fi.ap.extpoint.dap.IAfterGenerateVoucherExt;
import kd.sdk.fi.ap.extpoint.importext.IAfterImportDataExt;
import kd.sdk.fi.ap.extpoint.invoice.IInvoiceImport;
import kd.sdk.fi.ap.extpoint.list.IAfterBizProcess;
import kd.sdk.fi.ap.extpoint.list.IApproverSetting;
import kd.sdk.fi.ap.extpoint.list.IPayeeBankInfoFilter;
import kd.sdk.fi.ap.extpoint.payapply.ICasPayBillPayCallback;
import kd.sdk.fi.ap.extpoint.push.IPushAssignField;
import kd.sdk.fi.ap.extpoint.settle.IAfterSettleProcess;
import kd.sdk.fi.ap.extpoint.settle.IGetMaxBookDate;
import kd.sdk.fi.ap.extpoint.settle.IManualSettleCheck;
import kd.sdk.fi.ap.extpoint.settle.IPaySettleWarnFilter;
import kd.sdk.fi.ap.extpoint.settle.IPreSettleFilter;
import kd.sdk.fi.ap.extpoint.settle.ISettleMatchExt;
import kd.sdk.fi.ap.extpoint.woff.IAfterWoffProcess;
import kd.sdk.fi.ap.extpoint.woff.IWoffMatchExt;
import kd.sdk.fi.ar.extpoint.invoice.IInvIssueCallback;
import kd.sdk.fi.ar.extpoint.plan.IPlanRowSplit;
import kd.sdk.fi.ar.extpoint.settle.IRecSettleWarnFilter;

/**
 * Description:提供调用业务扩展点的方法
 *
 */
public class BizExtendHelper {

    /**
     * 发票开票回调扩展
     */
    public static void invokeIssueCallbackExt(String callBackVoJson){
        // The JSON string goes to the plugins unchanged. Any parsing happens inside the plugin.
        PluginProxy<IInvIssueCallback> pluginProxy = PluginProxy.create(IInvIssueCallback.class, "FI_AR_INVOICE_ISSUECALLBACK");
        // callReplace takes a function, so void hooks return null and the collected results are
        // ignored.
        pluginProxy.callReplace(iInvIssueCallback -> {
            iInvIssueCallback.afterProcess(callBackVoJson);
            return null;
        });
    }

    /**
     * 单据核销回写业务回调
     */
    public static void invokeAfterSettleCallback(List<SettleRecordVO> resultList, SettleSchemeVO scheme) {
        // Nothing is serialized and no plugin runs when there are no settle records or no scheme.
        if(resultList == null || resultList.size()==0 || scheme == null){
            return;
        }
        // Both values are serialized with fastjson, so plugins receive JSON strings rather than
        // the VO objects themselves.
        String settleRecordJson = JSON.toJSONString(resultList);
        String schemeJson = JSON.toJSONString(scheme);
        PluginProxy<IAfterSettleProcess> pluginProxy = PluginProxy.create(IAfterSettleProcess.class, "FI_AFTER_SETTLE_EXTEND");
        pluginProxy.callReplace(iAfterSettleProcess -> {
            iAfterSettleProcess.afterProcess(schemeJson,settleRecordJson);
            return null;
        });
    }


    /**
     * 获取下推扩展新增字段
     */
    public static Map<String, List<String>> invoicePushAssignFieldCallback(){
        // One map gathers the output of all plugins. With no plugins the caller gets an empty map,
        // never null.
        Map<String, List<String>> extendFieldMap = new HashMap<>(2);
        PluginProxy<IPushAssignField> pluginProxy = PluginProxy.create(IPushAssignField.class, "FI_PUSH_ASSIGN_FIELD_EXTEND");
        pluginProxy.callReplace(iPushAssignField -> {
            Map<String, List<String>> afterPushAssignFieldMap = iPushAssignField.getAfterPushAssignField();
            if (afterPushAssignFieldMap != null && !afterPushAssignFieldMap.isEmpty()){
                // putAll lets a later plugin's list replace an earlier plugin's list for the same
                // key.
                extendFieldMap.putAll(afterPushAssignFieldMap);
            }
            return null;
        });
        return extendFieldMap;
    }

    /**
     * 手工核销校验扩展，如：手工核销前，需要校验是否能手工核销
     */
    @SdkDeprecated
    public static Boolean invokeBeforeSettleCallback(IFormView view) {
        PluginProxy<IManualSettleCheck> pluginProxy = PluginProxy.create(IManualSettleCheck.class, "FI_BEFORE_MANUAL_SETTLE_CALLBACK");
        // Each registered check adds one Boolean to the result list.
        List<Boolean> pluginExecuteResults = pluginProxy.callReplace(iManualSettleCheck -> iManualSettleCheck.check(view));
        // The Booleans are combined as a logical AND. The result is true when there are no plugins
        // or no results, and false as soon as any plugin returns false. For example, results true,
        // false, true stop at the second entry and yield false.
        boolean checkResult = true;
        if (pluginExecuteResults != null && pluginExecuteResults.size() > 0) {
            for (Boolean result : pluginExecuteResults) {
                if (!result) {
                    checkResult = result;
                    break;
                }
            }
        }
        return checkResult;
    }

    /**
     * 设置核销匹配校验
     *
     * @param main   主单据
     * @param asst   被核销单据
     * @param scheme 核销匹配方案
     */
    public static boolean settleMatchCallbackExt(BillSettleVO main, BillSettleVO asst, SettleSchemeVO scheme) {
        // The proxy is read from SettleMatchExtContext so that repeated match checks can reuse one
        // proxy instead of creating a new one on every call.
        PluginProxy<ISettleMatchExt> pluginProxy = SettleMatchExtContext.getSettleMatchExt();
        if (pluginProxy == null) {
            pluginProxy = PluginProxy.create(ISettleMatchExt.class, "FI_BEFORE_SETTLE_MATCH_EXT");
            // The proxy just built is stored in the context so that the next call takes the cached
            // branch.
            SettleMatchExtContext.setSettleMatchExt(pluginProxy);
        }
        // With no plugins every pair counts as a match, and this return skips the serialization of
        // three objects for each call.
        if (pluginProxy.getPlugins().size() == 0) {
            return true;
        }
        // This method serializes with SerializationUtils, while the other JSON-based hooks in this
        // class use fastjson.
        String mainBillSettleVoJson = SerializationUtils.toJsonString(main);
        String asstBillSettleVoJson = SerializationUtils.toJsonString(asst);
        String schemeJson = SerializationUtils.toJsonString(scheme);

        List<Boolean> pluginExecuteResults = pluginProxy.callReplace(iSettleMatchExt -> iSettleMatchExt.match(mainBillSettleVoJson, asstBillSettleVoJson, schemeJson));
        // Same AND rule as the manual-settle check: all plugins must accept the main and assisting
        // bill pair for the match to stand.
        boolean checkResult = true;
        if (pluginExecuteResults != null && pluginExecuteResults.size() > 0) {
            for (Boolean result : pluginExecuteResults) {
                if (!result) {
                    checkResult = result;
                    break;
                }
            }
        }
        return checkResult;
    }

    /**
     * 发票生成应付单后，此次导入的所有发票做后续处理
     */
    public static void afterImportInvoice(List<InvoiceVO> invoiceVOs, List<DynamicObject> downLoadInvs){
        // The invoice VOs are sent as JSON, but the downloaded invoice DynamicObjects are passed
        // to the plugins as the objects themselves.
        String invoiceVOsJSON = JSON.toJSONString(invoiceVOs);
        PluginProxy<IInvoiceImport> pluginProxy = PluginProxy.create(IInvoiceImport.class, "FI_AP_INVOICE_AFTERINVOICEIM");
        pluginProxy.callReplace(iInvoiceImport -> {
            iInvoiceImport.afterImportInvoice(invoiceVOsJSON, downLoadInvs);
            return null;
        });

    }

    /**
     * 审批中标题扩展
     */
    public static String showApproverCaptionExt(){
        PluginProxy<IApproverSetting> pluginProxy = PluginProxy.create(IApproverSetting.class, "FI_ARAP_SHOWAPPROVER_EXTEND");
        // Each plugin may supply a caption.
        List<String> captionList = pluginProxy.callReplace(iApproverSetting -> iApproverSetting.showApproverCaptionExt());
        // The empty string stands for no caption, so callers need not check for null when no
        // plugin is registered.
        if (ObjectUtils.isEmpty(captionList)){
            return "";
        }
        // Only the first caption is used, and captions from any further plugins are ignored.
        return captionList.get(0);
    }

    /**
     * 选择审批流扩展方法
     * @deprecated 替代方法：showApproverExt(List<String> billIds)
     */
    @Deprecated
    public static Map<String, String> showApproverExt(){
        // Same merging as the bill-id overload below, but the plugins get no bill context. It
        // shares the scene code with the caption and bill-id hooks, so one plugin serves all
        // three.
        Map<String, String> extendFieldMap = new HashMap<>(2);
        PluginProxy<IApproverSetting> pluginProxy = PluginProxy.create(IApproverSetting.class, "FI_ARAP_SHOWAPPROVER_EXTEND");
        pluginProxy.callReplace(iApproverSetting -> {
            Map<String, String> approverMap = iApproverSetting.showApproverExt();
            if (approverMap != null && !approverMap.isEmpty()){
                extendFieldMap.putAll(approverMap);
            }
            return null;
        });
        return extendFieldMap;
    }

    /**
     * 选择审批流扩展方法
     */
    public static Map<String, String> showApproverExt(List<String> billIds){
        // The map starts empty, so with no plugins the caller receives an empty map.
        Map<String, String> extendFieldMap = new HashMap<>(2);
        PluginProxy<IApproverSetting> pluginProxy = PluginProxy.create(IApproverSetting.class, "FI_ARAP_SHOWAPPROVER_EXTEND");
        pluginProxy.callReplace(iApproverSetting -> {
            final Map<String, String> approverMap = iApproverSetting.showApproverExt(billIds);
            if (approverMap != null && !approverMap.isEmpty()){
                // Maps from several plugins are merged, and a later plugin's value wins when two
                // plugins use the same key.
                extendFieldMap.putAll(approverMap);
            }
            return null;
        });
        return extendFieldMap;
    }

    /**
     * 应付生成凭证后续处理扩展方法 - 应付发票编码
     * @param voucherOpValue 操作类型
     * @param billEntityNumber 单据标识
     * @param billPkMap key：单据主键；value：凭证生成记录主键；
     */
    public static void afterGenerateVoucherApInvoiceExt(String voucherOpValue, String billEntityNumber, Map<Long,Long> billPkMap){
        // This scene code is specific to invoice vouchers. The next two methods make the same call
        // under the general AP and AR scene codes, so a plugin must be registered under the
        // matching code to run.
        PluginProxy<IAfterGenerateVoucherExt> pluginProxy = PluginProxy.create(IAfterGenerateVoucherExt.class, "FI_AP_INVOICE_AFTER_VOUCHER_EXTEND");
        pluginProxy.callReplace(iAfterGenerateVoucherExt -> {
            // billPkMap maps each bill primary key to the primary key of its voucher generation
            // record.
            iAfterGenerateVoucherExt.afterGenerateVoucher(voucherOpValue, billEntityNumber, billPkMap);
            return null;
        });
    }

    /**
     * 应付生成凭证后续处理扩展方法
     * @param voucherOpValue 操作类型
     * @param billEntityNumber 单据标识
     * @param billPkMap key：单据主键；value：凭证生成记录主键；
     */
    public static void afterGenerateVoucherApExt(String voucherOpValue, String billEntityNumber, Map<Long,Long> billPkMap){
        // Same IAfterGenerateVoucherExt call as the invoice variant, under the general
        // accounts-payable scene code.
        PluginProxy<IAfterGenerateVoucherExt> pluginProxy = PluginProxy.create(IAfterGenerateVoucherExt.class, "FI_AP_AFTER_VOUCHER_EXTEND");
        pluginProxy.callReplace(iAfterGenerateVoucherExt -> {
            iAfterGenerateVoucherExt.afterGenerateVoucher(voucherOpValue,billEntityNumber, billPkMap);
            return null;
        });
    }
    /**
     * 应收生成凭证后续处理扩展方法
     * @param voucherOpValue 操作类型
     * @param billEntityNumber 单据标识
     * @param billPkMap key：单据主键；value：凭证生成记录主键；
     */
    public static void afterGenerateVoucherArExt(String voucherOpValue, String billEntityNumber, Map<Long,Long> billPkMap){
        // Same call again, under the accounts-receivable scene code.
        PluginProxy<IAfterGenerateVoucherExt> pluginProxy = PluginProxy.create(IAfterGenerateVoucherExt.class, "FI_AR_AFTER_VOUCHER_EXTEND");
        pluginProxy.callReplace(iAfterGenerateVoucherExt -> {
            iAfterGenerateVoucherExt.afterGenerateVoucher(voucherOpValue,billEntityNumber, billPkMap);
            return null;
        });
    }

    /**
     * 付款单核销预警filter扩展
     */
    public static QFilter addFinapPaySettleWarnFilter(IDataModel model, String entity){
        // The method returns null when no plugin returns a filter, so callers must handle a
        // missing filter.
        QFilter filter = null;
        PluginProxy<IPaySettleWarnFilter> pluginProxy = PluginProxy.create(IPaySettleWarnFilter.class, "FI_AP_PAYSETTLEWARN_EXTEND");
        List<QFilter> filters;
        // The payment bill entity gets the pay filter, and any other entity name falls through to
        // the paid filter.
        if ("cas_paybill".equals(entity)) {
            filters = pluginProxy.callReplace(iPaySettleWarnFilter -> iPaySettleWarnFilter.addPayFilter(model));
        }else {
            filters = pluginProxy.callReplace(iPaySettleWarnFilter -> iPaySettleWarnFilter.addPaidFilter(model));
        }

        // The first filter becomes the base and each later one is joined to it with and. For
        // example, filters A, B, C give A and B and C.
        for (QFilter qfilter : filters) {
            if (filter == null) {
                filter = qfilter;
            } else {
                filter.and(qfilter);
            }
        }
        return filter;
    }

    /**
     * 收款单核销预警filter扩展
     */
    public static QFilter addFinarRecSettleWarnFilter(IDataModel model, String entity){
        // The method returns null when no plugin returns a filter.
        QFilter filter = null;
        PluginProxy<IRecSettleWarnFilter> pluginProxy = PluginProxy.create(IRecSettleWarnFilter.class, "FI_AR_RECSETTLEWARN_EXTEND");
        List<QFilter> filters;
        // The receipt bill entity gets the rec filter, and every other entity name gets the
        // receive filter.
        if ("cas_recbill".equals(entity)) {
            filters = pluginProxy.callReplace(iRecSettleWarnFilter -> iRecSettleWarnFilter.addRecFilter(model));
        }else {
            filters = pluginProxy.callReplace(iRecSettleWarnFilter -> iRecSettleWarnFilter.addReceiveFilter(model));
        }

        // The returned filters are joined with and onto the first one, as in the payment variant.
        for (QFilter qfilter : filters) {
            if (filter == null) {
                filter = qfilter;
            } else {
                filter.and(qfilter);
            }
        }
        return filter;
    }



    /**
     * 付款单付款后回调扩展
     */
    public static void casPayBillPayCallbackExt(Object params){
        // params is typed as Object, so the plugin decides how to read it.
        PluginProxy<ICasPayBillPayCallback> pluginProxy = PluginProxy.create(ICasPayBillPayCallback.class, "FI_AP_CasPayBill_PayCALLBACK");
        pluginProxy.callReplace(iCasPayBillPayCallback -> {
            iCasPayBillPayCallback.afterProcess(params);
            return null;
        });
    }


    /**
     * 应付导入后扩展实现
     */
    public static void afterImportDataApExt(ImportDataEventArgs e, Object plugin, IDataModel model) {
        // The caller's plugin is cast to IAfterImportDataExt, which throws ClassCastException if
        // it does not implement that interface. It is then passed to the proxy together with the
        // scene code.
        PluginProxy<IAfterImportDataExt> pluginProxy = PluginProxy.create((IAfterImportDataExt)plugin,IAfterImportDataExt.class, "FI_AP_AFTER_IMPORT_EXTEND");

        // Unlike the other hooks, this one uses callReplaceIfPresent and passes the
        // ImportDataEventArgs and the model to each invocation.
        pluginProxy.callReplaceIfPresent(item -> {
            item.afterImportData(e, model);
            return null;
        });
    }

    /**
     * 应收导入后扩展实现
     */
    public static void afterImportDataArExt(ImportDataEventArgs e, Object plugin, IDataModel model) {
        // Same setup as the AP import hook, under the AR scene code. The same cast rule applies to
        // the plugin argument.
        PluginProxy<IAfterImportDataExt> pluginProxy = PluginProxy.create((IAfterImportDataExt)plugin,IAfterImportDataExt.class, "FI_AR_AFTER_IMPORT_EXTEND");

        pluginProxy.callReplaceIfPresent(item -> {
            item.afterImportData(e, model);
            return null;
        });
    }

    /**
     * 应收计划拆分单据行扩展
     */
    @Deprecated
    public static void invokePlanRowSplitExt(Object plugin, IFormView view) {
        // The plugin argument must implement IPlanRowSplit or the cast throws. The view is handed
        // over so that the plugin can work on the plan entries.
        PluginProxy<IPlanRowSplit> pluginProxy = PluginProxy.create((IPlanRowSplit) plugin,IPlanRowSplit.class, "FI_AR_PLANENTRY_SPLIT");

        pluginProxy.callReplaceIfPresent(item -> {
            item.splitPlanEntry(view);
            return null;
        });
    }

    /**
     * 应付计划拆分单据行扩展
     */
    @Deprecated
    public static void invokePlanRowSplitApExt(Object plugin, IFormView view) {
        // Same as the AR plan-split hook, under the AP scene code.
        PluginProxy<IPlanRowSplit> pluginProxy = PluginProxy.create((IPlanRowSplit) plugin,IPlanRowSplit.class, "FI_AP_PLANENTRY_SPLIT");

        pluginProxy.callReplaceIfPresent(item -> {
            item.splitPlanEntry(view);
            return null;
        });
    }

    /**
     * 增加收款银行账号F7过滤条件
     */
    public static void payeeBankInfoFilter(ListFilterParameter lfp, IFormView view){
        // The plugins receive the list filter parameter and the view, and this method returns
        // nothing. Any filter change therefore has to be made by the plugin on the lfp it
        // receives.
        PluginProxy<IPayeeBankInfoFilter> pluginProxy = PluginProxy.create(IPayeeBankInfoFilter.class, "FI_AP_PAYBANKFILTER_EXTEND");
        pluginProxy.callReplace(iPayeeBankInfoFilter -> {
            iPayeeBankInfoFilter.setIFilters(lfp, view);
            return null;
        });
    }


    /**
     * 应付单据后续业务处理
     * @param view   : 触发的页面
     * @param bizName: 触发的业务标识
     */
    public static void afterBizProcess(IFormView view, String bizName){
        // bizName tells the plugins which business action on the view triggered the call.
        PluginProxy<IAfterBizProcess> pluginProxy = PluginProxy.create(IAfterBizProcess.class, "FI_AP_AFTERBIZPROCESS_EXTEND");
        pluginProxy.callReplace(iAfterBizProcess -> {
            iAfterBizProcess.afterBizProcess(view, bizName);
            return null;
        });
    }

    /**
     * 增加核销匹配字段
     */
    public static Map<String, String> moreMatchField(String woffMode, String finEntityKey){
        // This merges extra match fields from every plugin and returns an empty map when none add
        // any.
        Map<String, String> matchField = new HashMap<>(2);
        PluginProxy<IWoffMatchExt> pluginProxy = PluginProxy.create(IWoffMatchExt.class, "FI_BEFORE_WOFF_MATCH_EXT");
        pluginProxy.callReplace(iWoffMatchExt -> {
            Map<String, String> matchFieldMap = iWoffMatchExt.moreMatchField(woffMode, finEntityKey);
            // Empty or null maps from a plugin are skipped before merging. For a repeated key, the
            // later plugin's value wins.
            if(!ObjectUtils.isEmpty(matchFieldMap)){
                matchField.putAll(matchFieldMap);
            }
            return null;
        });
        return matchField;
    }
    /**
     * 收付核销回调方法
     */
    public static void afterProcess(boolean isWoff, String woffMode, Set<Long> finBillIds, Set<Long> srcBusBillIds, List<Object> woffBillIds){
        // isWoff and woffMode are passed along with the finance, source business and write-off
        // bill id collections, so plugins can tell which write-off run produced the callback.
        PluginProxy<IAfterWoffProcess> pluginProxy = PluginProxy.create(IAfterWoffProcess.class, "FI_AFTER_WOFF_EXTEND");
        pluginProxy.callReplace(iAfterWoffProcess -> {
            iAfterWoffProcess.afterProcess(isWoff, woffMode, finBillIds, srcBusBillIds, woffBillIds);
            return null;
        });
    }

    /**
     * 增加收付款单据的核销查询条件
     */
    public static QFilter getFilterbeforeShowRecOrPayBillF7(IFormView view,String entityKey) {
        QFilter filter = null;
        // The list starts empty. For an entity key other than the four handled below, the loop
        // does nothing and null is returned.
        List<QFilter> filters = new ArrayList<>(2);
        PluginProxy<IPreSettleFilter> pluginProxy = PluginProxy.create(IPreSettleFilter.class, "FI_ARAP_ADDPREFILTER_EXTEND");
        // Each supported entity key selects a different IPreSettleFilter method: pay, paid, rec or
        // received.
        if("cas_paybill".equals(entityKey)) {
            filters = pluginProxy.callReplace(iPreSettleFilter -> {
                return iPreSettleFilter.getPayExtFilter(view);
            });
        }else if("ap_paidbill".equals(entityKey)) {
            filters = pluginProxy.callReplace(iPreSettleFilter -> {
                return iPreSettleFilter.getPaidExtFilter(view);
            });
        }else if("cas_recbill".equals(entityKey)) {
            filters = pluginProxy.callReplace(iPreSettleFilter -> {
                return iPreSettleFilter.getRecExtFilter(view);
            });
        }else if("ar_receivedbill".equals(entityKey)) {
            filters = pluginProxy.callReplace(iPreSettleFilter -> {
                return iPreSettleFilter.getReceivedExtFilter(view);
            });
        }


        // The extension filters are combined with and onto the first one, so one plugin returning
        // filters X and Y gives X and Y.
        for (QFilter qFilter : filters) {
            if (filter == null) {
                filter = qFilter;
            } else {
                filter.and(qFilter);
            }
        }
        return filter;
    }

    /**
     * 汇兑损益预提扩展点
     */
    public static void filterAdjustDiffFinAp(DynamicObject[] finApBills, List<DynamicObject> canAdjustDiffBills) {
        // The plugins receive both the candidate AP bills and the canAdjustDiffBills list. This
        // method returns nothing and does not read the list afterwards.
        PluginProxy<IFilterAdjustDiffBill> pluginProxy = PluginProxy.create(IFilterAdjustDiffBill.class, "FI_FILTER_DIFF_EXTEND");
        pluginProxy.callReplace(iFilterAdjustDiffBill -> {
            iFilterAdjustDiffBill.filterAdjustDiffFinAp(finApBills, canAdjustDiffBills);
            return null;
        });
    }


    /**
     * 获取最大账簿日期，只允许配置一个扩展插件
     *
     * @param maxDate 当前期间时间
     * @param billIdsMap key:应收应付  value:单据ID
     */
    public static Date getMaxBookDate(Map<String, Set<Long>> billIdsMap, Date maxDate) {
        PluginProxy<IGetMaxBookDate> pluginProxy = PluginProxy.create(IGetMaxBookDate.class, "FI_AP_GET_MAX_BOOK_DATE");
        // Each plugin's date becomes one entry in resultDates.
        List<Date> resultDates = pluginProxy.callReplace(iGetMaxBookDate -> iGetMaxBookDate.getMaxBookDate(billIdsMap, maxDate));
        // Only one plugin may be configured for this scene. More than one result raises a
        // KDBizException, with the scene code filled into the localized message placeholder.
        if (null != resultDates && resultDates.size() > 1) {
            throw new KDBizException(String.format(ResManager.loadKDString("业务场景编码%1$s的扩展插件数量不允许配置多个"
                    , "BizExtendHelper_0", "fi-arapcommon", new Object[0]), "FI_AP_GET_MAX_BOOK_DATE"));
        }
        // With no plugin or no result the method returns null, which callers must be ready for.
        // Otherwise the single plugin's date is returned.
        return null != resultDates && !resultDates.isEmpty() ? resultDates.get(0) : null;
    }



}
