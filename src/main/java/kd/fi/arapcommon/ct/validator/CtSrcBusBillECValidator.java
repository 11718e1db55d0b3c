/*
 * Checks, while an AR or AP finance bill is validated, the upstream business bills its entries
 * were generated from, and blocks the bill when a check service reports a message for any of them.
 * It runs only when the ct helper reports ct mode, the tenant is not a group tenant and the config
 * switch is not "false". validate first gathers the source bill ids from the entries of qualifying
 * bills and loads those business bills with the field list from getSelector. It then passes them,
 * with the group tenant's tenant id and account id, to the AP or AR check service. Each returned
 * message is mapped back to the bills whose entries reference that source id.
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
import kd.fi.arapcommon.ct.param.ApiUrlEnum;
import kd.fi.arapcommon.ct.service.check.CtBusApDataECCheckService;
import kd.fi.arapcommon.ct.service.check.CtBusArDataECCheckService;
import kd.fi.arapcommon.ct.service.check.ICtDataECCheckService;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.util.StdConfig;

public class CtSrcBusBillECValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(CtSrcBusBillECValidator.class);

    @Override
    public void validate() {
        // Skips the whole check when not in ct mode, or when the current tenant is itself the
        // group tenant.
        if (!CtBotpHelper.isCt() || CtBotpHelper.isGroupTenant()) {
            return;
        }
        // Only the exact string "false" turns the check off; a missing or any other config value
        // keeps it running.
        if ("false".equals(StdConfig.get("CtSrcBusBillECValidator"))) {
            return;
        }
        BillModel finBillModel = BillModelFactory.getModel(entityKey);
        // The entity key "ar_finarbill" maps to "ar_busbill"; every other key maps to
        // "ap_busbill", so the AP side is the default.
        String busBillEntity = "ar_finarbill".equals(entityKey) ? "ar_busbill" : "ap_busbill";
        // 单据数据
        ExtendedDataEntity[] datas = getDataEntities();
        List<ExtendedDataEntity> needValidateExtEntityList = new ArrayList<>(datas.length);
        // 上游单据id
        Set<Long> srcBillIdSet = new HashSet<>(datas.length);
        for (ExtendedDataEntity data : datas) {
            DynamicObject dataEntity = data.getDataEntity();
            String sourcebilltype = dataEntity.getString(finBillModel.HEAD_SOURCEBILLTYPE);
            // Bills sourced from any other bill type are neither collected for error reporting nor
            // contribute source ids.
            if (busBillEntity.equals(sourcebilltype)) {
                needValidateExtEntityList.add(data);
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection(finBillModel.ENTRY);
                for (DynamicObject entry : entries) {
                    // Ids are taken per entry, so one bill can reference several business bills,
                    // and repeated ids collapse in the set.
                    srcBillIdSet.add(entry.getLong(finBillModel.E_SOURCEBILLID));
                }
            }
        }
        // No qualifying source ids means no load and no call to the check service.
        if (srcBillIdSet.isEmpty()) {
            return;
        }
        logger.info("CtSrcBusBillECValidator-srcBillIdSet:" + srcBillIdSet);
        // For AP the selector string is "billno,billstatus,unwoffamt,pricetaxtotal,asstact"; AR
        // uses recamount in place of pricetaxtotal.
        DynamicObject[] busBills = BusinessDataServiceHelper.load(busBillEntity, String.join(",", getSelector(busBillEntity)),
                new QFilter[]{new QFilter("id", "in", srcBillIdSet)});
        CtsyTenant ctGroupTenant = CtBotpHelper.getCtGroupsyTenant();
        // Without a group tenant the validation passes silently, even though the business bills
        // were already loaded.
        if (ctGroupTenant == null) {
             return;
        }
        // 同步校验
        ICtDataECCheckService checkService = "ap_busbill".equals(busBillEntity) ? new CtBusApDataECCheckService() :
                new CtBusArDataECCheckService();
        // The result maps source bill id to a message; ids absent from the map count as
        // consistent.
        Map<Long, String> checkMap = checkService.check(Arrays.asList(busBills), ctGroupTenant.getTenantId(), ctGroupTenant.getAccountId());
        logger.info("CtSrcBusBillECValidator-checkMap:" + checkMap);
        if (!ObjectUtils.isEmpty(checkMap)) {
            for (ExtendedDataEntity extendedDataEntity : needValidateExtEntityList) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection(finBillModel.ENTRY);
                for (DynamicObject entry : entries) {
                    long sourceBillId = entry.getLong(finBillModel.E_SOURCEBILLID);
                    String checkMessage = checkMap.get(sourceBillId);
                    // Only the first entry whose source bill has a message adds an error, and the
                    // break then stops the scan. A bill with three flagged sources therefore gets
                    // one error.
                    if (checkMessage != null) {
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("上游单据一致性检查：%s", "CtAntFinishInitValidator_0", "fi-arapcommon", checkMessage));
                        break;
                    }
                }
            }
        }
    }

    private String getQueryApiUrl(String busBillEntity) {
        if ("ap_busbill".equals(busBillEntity)) {
            return ApiUrlEnum.APBUSBILLGETLIST.getValue() + "?";
        }
        return ApiUrlEnum.ARBUSBILLGETLIST.getValue() + "?";
    }

    /**
     * Always returns five field names: the three shared fields, then the AP or AR amount field,
     * then asstact.
     */
    private List<String> getSelector(String busBillEntity) {
        List<String> selector = new ArrayList<>(4);
        selector.add("billno");
        selector.add("billstatus");
        selector.add("unwoffamt");
        if ("ap_busbill".equals(busBillEntity)) {
            selector.add("pricetaxtotal");
        } else {
            selector.add("recamount");
        }
        selector.add("asstact");
        return selector;
    }

}
