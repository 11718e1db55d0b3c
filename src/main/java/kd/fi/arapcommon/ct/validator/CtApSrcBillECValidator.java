/*
 * On save or submit in a CT environment on a non-group tenant, checks the upstream financial
 * payable bills that selected bills were created from against the CT group tenant. validate first
 * picks the entities that need the check and gathers the source bill ids from their detail
 * entries. It loads those payable bills with the fields from getSelector and passes them to the
 * consistency service. Each picked entity then gets at most one error, taken from its first detail
 * entry whose source bill failed.
 */
package kd.fi.arapcommon.ct.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.service.check.CtFinApDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 保存、提交时校验上游单据
 */
public class CtApSrcBillECValidator extends AbstractValidator {

    private final static Log logger = LogFactory.getLog(CtApSrcBillECValidator.class);

    @Override
    public void validate() {
        // 是否为cloudCT环境
        boolean isCt = CtBotpHelper.isCt();
        // Group tenants and non-CT environments are skipped entirely.
        if (!isCt || CtBotpHelper.isGroupTenant()) {
            // 非CT客户或集团租户，不做校验
            return;
        }
        // 校验开关是否开启
        if ("false".equals(StdConfig.get("CtApSrcBillECValidator"))) {
            return;
        }
        // 是保存还是提交
        String opKey = this.getOperateKey();
        // 上游财务应付单
        String finBillEntity = "ap_finapbill";

        ExtendedDataEntity[] datas = this.getDataEntities();
        // 用于判断需要保存、提交校验的模型单据
        List<ExtendedDataEntity> needValidateExtEntityList = new ArrayList<>(datas.length);

        // 调用校验服务时，传入的上游单据Id
        Set<Long> srcBillIdSet = new HashSet<>(datas.length);
        for (ExtendedDataEntity data : datas) {
            DynamicObject dataEntity = data.getDataEntity();
            // 模型单据单据类型编码
            String billTypeNum = dataEntity.getString("billtypeid.number");
            // 是否代付
            boolean istansPay = dataEntity.getBoolean("istanspay");
            // 是否冲销
            boolean isWrittenOff = dataEntity.getBoolean("iswrittenoff");
            // 源单类型
            String srcType = dataEntity.getString("sourcebilltype");
            // Because && binds tighter than ||, this reads as: transfer payment on any operation,
            // or bill type ApFin_borr_BT_S sourced from ap_finapbill on submit, or a written-off
            // bill on save. For example, a written-off bill being submitted is not checked unless
            // it is a transfer payment.
            if (istansPay || "ApFin_borr_BT_S".equals(billTypeNum) && "ap_finapbill".equals(srcType)
                    && "submit".equals(opKey) || isWrittenOff && "save".equals(opKey)) {
                // 记录需要校验的单据及其上游单据Id
                needValidateExtEntityList.add(data);
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("detailentry");
                entries.forEach(entry -> {
                    // The source id is stored as text and parsed here, and a value that is not a
                    // decimal number makes Long.parseLong throw NumberFormatException. The set
                    // merges ids shared across entries and bills, so each upstream bill is loaded
                    // once.
                    srcBillIdSet.add(Long.parseLong(entry.getString("e_sourcebillid")));
                });
            }
        }
        // When no entity qualified, or none had detail entries, nothing is loaded and no error is
        // added.
        if (!srcBillIdSet.isEmpty()) {
            logger.info("CtApSrcBillECValidator-srcBillIdSet:" + srcBillIdSet);
            // 2.根据上游单据Id查询财务应付单
            DynamicObject[] finBills =
                    BusinessDataServiceHelper.load(
                            finBillEntity,
                            String.join(",", getSelector()),
                            new QFilter[]{new QFilter("id", "in", srcBillIdSet)});
            // 3.获取CT集团租户信息
            CtsyTenant ctGroupTenant = CtBotpHelper.getCtGroupsyTenant();
            // With no group tenant to compare against, the whole validation adds no errors.
            if (ctGroupTenant == null) {
                return;
            }
            ICtDataECCheckService checkService = new CtFinApDataECCheckService();
            // 4.调用服务，获取错误提示
            Map<Long, String> checkMap =
                    checkService.check(Arrays.asList(finBills), ctGroupTenant.getTenantId(), ctGroupTenant.getAccountId());
            logger.info("CtApSrcBillECValidator-checkMap:" + checkMap);
            if (!ObjectUtils.isEmpty(checkMap)) {
                for (ExtendedDataEntity extendedDataEntity : needValidateExtEntityList) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("detailentry");
                    for (DynamicObject entry : entries) {
                        long sourceBillId = Long.parseLong(entry.getString("e_sourcebillid"));
                        String checkMessage = checkMap.get(sourceBillId);
                        // Only the first failing source bill is reported; break stops the scan, so
                        // an entity never gets more than one error here.
                        if (checkMessage != null) {
                            addErrorMessage(
                                    extendedDataEntity,
                                    ResManager.loadKDString(
                                            "上游单据一致性检查：%s", "CtAntFinishInitValidator_0", "fi-arapcommon", checkMessage));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fields loaded for each upstream payable bill; they are the fields handed to the consistency
     * service.
     */
    private List<String> getSelector() {
        List<String> selector = new ArrayList<>(4);
        selector.add("billno");
        selector.add("billstatus");
        selector.add("pricetaxtotal");
        selector.add("unsettleamount");
        selector.add("asstact");
        return selector;
    }
}
