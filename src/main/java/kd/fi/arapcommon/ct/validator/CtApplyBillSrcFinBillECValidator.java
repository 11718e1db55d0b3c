/*
 * Checks, in a CT environment on a non-group tenant, the upstream financial payable bills of
 * payment application bills against the CT group tenant. Entities whose source bill type is
 * ap_finapbill are picked, and the e_srcbillid of every entry goes into one id set. The matching
 * payable bills are loaded with the fields from getSelector and checked in one service call. Each
 * picked entity then gets at most one error for its first failing source bill.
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
 * 付款申请单校验上游财务应付单数据一致性
 */
public class CtApplyBillSrcFinBillECValidator extends AbstractValidator {

    private final static Log logger = LogFactory.getLog(CtApplyBillSrcFinBillECValidator.class);

    @Override
    public void validate() {
        // 是否为cloudCT环境
        boolean isCt = CtBotpHelper.isCt();
        // Non-CT environments and the group tenant are skipped.
        if (!isCt || CtBotpHelper.isGroupTenant()) {
            // 非CT客户或集团租户，不做校验
            return;
        }
        // 校验开关是否开启
        if ("false".equals(StdConfig.get("CtSrcFinBillECValidator"))) {
            return;
        }
        // 上游财务应付单
        String finBillEntity = "ap_finapbill";
        ExtendedDataEntity[] datas = this.getDataEntities();
        // 用于判断需要校验的单据
        List<ExtendedDataEntity> needValidateExtEntityList = new ArrayList<>(datas.length);
        // 调用校验服务时，传入的上游单据Id
        Set<Long> srcBillIdSet = new HashSet<>(datas.length);
        for (ExtendedDataEntity data : datas) {
            DynamicObject dataEntity = data.getDataEntity();
            String sourceBillType = dataEntity.getString("sourcebilltype");

            // Only applications sourced from financial payable bills are checked, whatever the
            // operation is.
            if (finBillEntity.equals(sourceBillType)) {
                // 上游单据类型为应付单据，则需要调用校验服务
                needValidateExtEntityList.add(data);
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entry");
                for (DynamicObject entry : entries) {
                    // 上游单据Id
                    srcBillIdSet.add(entry.getLong("e_srcbillid"));
                }
            }
        }
        // If no entity qualified, no bills are loaded and no errors are added.
        if (!srcBillIdSet.isEmpty()) {
            logger.info("CtApplyBillSrcFinBillECValidator-srcBillIdSet:" + srcBillIdSet);
            // 2.根据上游单据Id查询财务应付单
            DynamicObject[] finBills =
                    BusinessDataServiceHelper.load(
                            finBillEntity,
                            String.join(",", getSelector()),
                            new QFilter[]{new QFilter("id", "in", srcBillIdSet)});
            // 3.获取CT集团租户信息
            CtsyTenant ctGroupTenant = CtBotpHelper.getCtGroupsyTenant();
            // Without a group tenant there is no comparison side, so validation ends with no
            // errors.
            if (ctGroupTenant == null) {
                return;
            }
            ICtDataECCheckService checkService = new CtFinApDataECCheckService();
            // 4.调用服务，获取错误提示
            Map<Long, String> checkMap =
                    checkService.check(Arrays.asList(finBills), ctGroupTenant.getTenantId(), ctGroupTenant.getAccountId());
            logger.info("CtApplyBillSrcFinBillECValidator-checkMap:" + checkMap);
            if (!ObjectUtils.isEmpty(checkMap)) {
                for (ExtendedDataEntity extendedDataEntity : needValidateExtEntityList) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entry");
                    for (DynamicObject entry : entries) {
                        long sourceBillId = entry.getLong("e_srcbillid");
                        String checkMessage = checkMap.get(sourceBillId);
                        // The scan stops at the first entry whose source bill has a message, so
                        // each entity gets at most one error.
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
     * Fields loaded for each upstream payable bill before it is sent to the consistency service.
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
