/*
 * Blocks finishing AR or AP initialization in a CT environment on a non-group tenant when
 * submitted period bills of the same organizations fail the cross-tenant consistency check.
 * validate collects the organizations of the entities being processed. It loads the submitted
 * bills flagged isperiod in those organizations, financial bills and business bills separately,
 * and hands each set to chekErroInfoByOrg with the matching check service. That method compares
 * the bills against the CT group tenant and attaches the resulting messages to every entity of the
 * affected organization.
 */
package kd.fi.arapcommon.ct.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.ct.service.check.CtBusApDataECCheckService;
import kd.fi.arapcommon.ct.service.check.CtBusArDataECCheckService;
import kd.fi.arapcommon.ct.service.check.CtFinApDataECCheckService;
import kd.fi.arapcommon.ct.service.check.CtFinArDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.util.StdConfig;
import kd.fi.arapcommon.util.StringUtils;

/**
 * 结束初始化时校验上游单据数据一致性
 */
public class CtApAntFinishInitValidator extends AbstractValidator {

    private final static Log logger = LogFactory.getLog(CtApAntFinishInitValidator.class);

    @Override
    public void validate() {
        // 是否为cloudCT环境
        boolean isCt = CtBotpHelper.isCt();
        // Checking stops unless this is a CT environment and the current tenant is not the group
        // tenant; the group tenant is the one fetched later as the comparison side.
        if (!isCt || CtBotpHelper.isGroupTenant()) {
            return;
        }
        // 校验开关是否开启
        if ("false".equals(StdConfig.get("CtApAntFinishInitValidator"))) {
            return;
        }
        ExtendedDataEntity[] datas = this.getDataEntities();
        // 操作组织id
        List<Long> orgIds = new ArrayList<>(10);
        // Duplicate organization ids are kept; they are harmless inside the "in" filter built
        // below.
        for (ExtendedDataEntity data : datas) {
            DynamicObject dataEntity = data.getDataEntity();
            Long orgId = dataEntity.getLong("org.id");
            orgIds.add(orgId);
        }
        if (orgIds.size() > 0) {
            //校验上游单据数据一致性
            QFilter orgFilter = new QFilter("org", "in", orgIds);
            // Only submitted bills that also have isperiod set are checked, so bills in other
            // statuses never block the operation.
            QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
            QFilter periodFilter = new QFilter("isperiod", "=", Boolean.TRUE);
            QFilter[] filter = new QFilter[]{orgFilter, statusFilter, periodFilter};
            // 是否为应收
            boolean isar = "ar_init".equals(entityKey);
            if (isar) {
                DynamicObject[] finArBills =
                        BusinessDataServiceHelper.load(
                                "ar_finarbill",
                                "billno,billstatus,org,recamount,unsettleamount",
                                filter);
                // Each bill set goes to its own check service, and the selected fields differ per
                // entity (recamount for receivables, pricetaxtotal for payables).
                chekErroInfoByOrg(finArBills, datas, new CtFinArDataECCheckService());
                DynamicObject[] finBusBills =
                        BusinessDataServiceHelper.load(
                                "ar_busbill",
                                "billno,billstatus,org,recamount,unwoffamt",
                                filter);
                chekErroInfoByOrg(finBusBills, datas, new CtBusArDataECCheckService());
            } else {
                DynamicObject[] finArBills =
                        BusinessDataServiceHelper.load(
                                "ap_finapbill",
                                "billno,billstatus,org,pricetaxtotal,unsettleamount",
                                filter);
                chekErroInfoByOrg(finArBills, datas, new CtFinApDataECCheckService());
                DynamicObject[] finBusBills =
                        BusinessDataServiceHelper.load(
                                "ap_busbill",
                                "billno,billstatus,org,unwoffamt,pricetaxtotal",
                                filter);
                chekErroInfoByOrg(finBusBills, datas, new CtBusApDataECCheckService());
            }


        }
    }


    /**
     * 按组织汇总上游单据的一致性校验错误
     */
    private void chekErroInfoByOrg(
            DynamicObject[] finBills,
            ExtendedDataEntity[] needValidateExtEntitys,
            ICtDataECCheckService checkService) {
        // Without a group tenant there is nothing to compare against, so this bill set adds no
        // errors.
        CtsyTenant ctGroupTenant = CtBotpHelper.getCtGroupsyTenant();
        if (ctGroupTenant == null) {
            return;
        }

        //根据id获取错误信息
        Map<Long, String> checkMap = checkService.check(Arrays.asList(finBills), ctGroupTenant.getTenantId(), ctGroupTenant.getAccountId());
        logger.info("CtAntFinishInitValidator-fincheckMap:" + checkMap);
        if (!ObjectUtils.isEmpty(checkMap)) {
            //    根据财务Id查出组织 -》错误消息；组织对应多个错误消息
            //错误消息转换为根据组织
            Map<Long, Set<String>> errorBillsByOrg = new HashMap<>(8);
            // Regroups the messages by organization, and bills without a message are skipped. For
            // example, bills A and B in org 5 with messages "x" and "x" give {5: {"x"}}, because
            // the set removes duplicates.
            for (DynamicObject finBill : finBills) {
                Long finOrgId = finBill.getLong("org.id");
                Long finId = finBill.getLong("id");
                String errorMsg = checkMap.get(finId);
                if (StringUtils.isNotEmpty(errorMsg)) {
                    Set<String> errorMsgs = errorBillsByOrg.get(finOrgId);
                    if (errorMsgs != null) {
                        errorMsgs.add(errorMsg);
                    } else {
                        // A new set is only created for the first message of an organization; the
                        // put below stores it, and re-putting an existing set changes nothing.
                        errorMsgs = new HashSet<>(8);
                        errorMsgs.add(errorMsg);
                    }
                    errorBillsByOrg.put(finOrgId, errorMsgs);
                }
            }
            // Each entity whose organization has messages gets one error listing them all, each
            // after a newline. For example, org 5 with {"x","y"} yields "\nx\ny" in set iteration
            // order. Entities of clean organizations get nothing.
            for (ExtendedDataEntity extendedDataEntity : needValidateExtEntitys) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                Long orgId = dataEntity.getLong("org.id");
                Set<String> errorMsg = errorBillsByOrg.get(orgId);
                StringBuilder str = new StringBuilder();
                if (errorMsg != null && errorMsg.size() > 0) {
                    for (String errmsg : errorMsg) {
                        str.append('\n').append(errmsg);
                    }
                }
                if (errorBillsByOrg.get(orgId) != null) {
                    logger.info("CtAntFinishInitValidator-errormsg:" + str);
                    addErrorMessage(
                            extendedDataEntity,
                            ResManager.loadKDString(
                                    "上游单据一致性检查：%s", "CtAntFinishInitValidator_0", "fi-arapcommon", str));
                }
            }
        }
    }


}
