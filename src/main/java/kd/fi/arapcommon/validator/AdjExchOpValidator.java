/*
 * Validates the exchange-rate adjustment operation per selected org and period row, on the AR side
 * when the entity key is ar_adjustexch and otherwise on the AP side. For the whole batch it loads
 * each org's init record (start period, current period, current date) and a participation flag
 * from AdjExchService. Each row then gathers its failures: already adjusted, org not
 * participating, or initialization unfinished. For a non-opening period the row also fails when
 * the period is missing, ends before the org's current period, is not closed, or has a
 * previous-period record still marked unadjusted. All failures for a row are joined into one
 * message prefixed with org and period name.
 */
package kd.fi.arapcommon.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.service.AdjExchService;
import kd.fi.arapcommon.util.EmptyUtils;

/**
 * 调汇操作校验器
 */
public class AdjExchOpValidator extends AbstractValidator {

    @Override
    public void validate() {
        // One id per row, so duplicates can occur; the ids only feed IN filters and the parameter
        // lookup.
        List<Long> orgIds = new ArrayList<>(8);
        Map<Long, DynamicObject> orgAndInitDoMap = new HashMap<>(8);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            orgIds.add(data.getLong("org.id"));
        }
        // 参与调汇组织的初始化数据（包含起始期间、当前期间、当前日期）
        DynamicObject[] initArr = BusinessDataServiceHelper.load(isAr() ? "ar_init" : "ap_init",
            "id,org,startperiod,curperiod,currentdate",
            new QFilter[] {new QFilter("org", "in", orgIds)});

        // Init records are keyed by org id, and a later record for the same org replaces an
        // earlier one.
        for (DynamicObject initData : initArr) {
            orgAndInitDoMap.put(initData.getLong("org.id"), initData);
        }
        AdjExchService adjExchService = new AdjExchService(isAr() ? "ar" : "ap");
        // 获取系统参数，判断组织是否参与调汇
        Map<Long, Boolean> orgAndParamMap = adjExchService.getIsParticipateInAdjExchMap(orgIds);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            List<String> errorMessageList = new ArrayList<>(8);
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObject org = data.getDynamicObject("org");
            Long orgId = org.getLong("id");
            // Rows without a period show the localized opening-period label in the message.
            String periodName = ResManager.loadKDString("期初", "AdjExchOpValidator_0", "fi-arapcommon");
            DynamicObject period = data.getDynamicObject("period");
            if (period != null) {
                periodName = period.getString("name");
            }
            // 是否已调汇为true，返回错误提示
            if (data.getBoolean("isadjexch")) {
                errorMessageList
                    .add(ResManager.loadKDString("只有未调汇的组织才可以进行调汇，请取消调汇后重试。",
                        "AdjExchOpValidator_1", "fi-arapcommon"));
            } else {
                // 系统参数判断组织是否参与汇兑损益调整，否的话返回错误提示
                Boolean isParticipateInAdjExch = orgAndParamMap.get(orgId);
                // A missing parameter entry counts the same as false.
                if (isParticipateInAdjExch == null || !isParticipateInAdjExch) {
                    errorMessageList
                        .add(ResManager.loadKDString("该组织不参与调汇，请修改后重试。",
                            "AdjExchOpValidator_2", "fi-arapcommon"));
                }
                // 初始化数据的当前期间curperiod不为空，说明已结束初始化
                DynamicObject initData = orgAndInitDoMap.get(orgId);
                if (EmptyUtils.isEmpty(initData.getDynamicObject("curperiod"))) {
                    errorMessageList
                        .add(ResManager.loadKDString("未结束初始化不允许调汇。", "AdjExchOpValidator_3",
                            "fi-arapcommon"));
                }
                // isperiod为true表示期初
                boolean isPeriod = data.getBoolean("isperiod");
                // 非期初，取对应的期间
                if (!isPeriod) {
                    // This applies only when isperiod is false; opening-period rows skip every
                    // date and previous-period check.
                    boolean periodNull = EmptyUtils.isEmpty(period);
                    if (periodNull) {
                        errorMessageList
                            .add(ResManager.loadKDString("请维护选中数据的当前期间。", "AdjExchOpValidator_4",
                                "fi-arapcommon"));
                    }
                    // The date checks need both the row's period and the org's current period, so
                    // they are skipped when either is empty.
                    if (!periodNull && !EmptyUtils.isEmpty(initData.getDynamicObject("curperiod"))) {
                        Date validatorDate = period.getDate("enddate");
                        Date curperiodEndDate = initData.getDate("curperiod.enddate");
                        Date currentDate = initData.getDate("currentdate");

                        // 调汇期间的结束日期小于组织当前期间的结束日期，返回错误提示
                        if (validatorDate.compareTo(curperiodEndDate) < 0) {
                            // The adjustment period must end no earlier than the org's current
                            // period ends; an earlier end date fails.
                            errorMessageList
                                .add(ResManager.loadKDString("调汇期间小于结算组织的当前期间，不允许调汇。",
                                    "AdjExchOpValidator_5", "fi-arapcommon"));
                        }
                        // 调汇期间的结束日期大于等于组织的当前日期，说明未关账到调汇期间，返回错误提示
                        if (validatorDate.compareTo(currentDate) >= 0) {
                            // The period end must be strictly before the init record's current
                            // date; equal dates fail.
                            errorMessageList
                                .add(ResManager.loadKDString("未关账到调汇期间的结束日期，不允许调汇。",
                                    "AdjExchOpValidator_6", "fi-arapcommon"));
                        }
                        // 取调汇期间的上一期间
                        Long startPeriodId = (Long) initData.getDynamicObject("startperiod").getPkValue();
                        Long periodId = (Long) period.getPkValue();
                        // 调汇期间为起始期间时，无上一期间
                        long lastPeriodId = 0;
                        // For the start period, lastPeriodId stays 0, so the lookup below filters
                        // on period id 0.
                        if (!startPeriodId.equals(periodId)) {
                            DynamicObject lastPeriod = PeriodHelper.getPrevPeriod(periodId);
                            lastPeriodId = lastPeriod.getLong("id");
                        }
                        // 查询上一期间是否调汇过，没调汇返回错误提示
                        QFilter isAdjExchFilter = new QFilter("org.id", "=", orgId);
                        isAdjExchFilter.and(new QFilter("isadjexch", "=", false));
                        QFilter periodFilter = new QFilter("period.id", "=", lastPeriodId);
                        QFilter isArFilter = new QFilter("bizsystem", "=", isAr() ? "AR" : "AP");
                        // True when an adjustment record exists for this org and previous period
                        // with isadjexch false, which raises the error; if no record exists at
                        // all, the check passes.
                        boolean periodIsAdjExchFlag = QueryServiceHelper.exists(isAr() ? "ar_adjustexch" : "ap_adjustexch",
                                new QFilter[] {isAdjExchFilter, periodFilter, isArFilter});
                        if (periodIsAdjExchFlag) {
                            errorMessageList
                                .add(ResManager.loadKDString("选中组织调汇期间的上一期状态为“已调汇”时，才允许对当前期间调汇，请检查后重试。",
                                    "AdjExchOpValidator_7", "fi-arapcommon"));
                        }
                    }
                }
            }
            // Messages are appended with no separator, and the row gets one error combining all of
            // them.
            if (EmptyUtils.isNotEmpty(errorMessageList)) {
                StringBuilder errorInfo = new StringBuilder();
                for (String errorMessage : errorMessageList) {
                    errorInfo.append(errorMessage);
                }
                String errMsg = String.format(
                        ResManager.loadKDString("组织：%1$s，期间：%2$s，%3$s", "AdjExchOpValidator_8",
                            "fi-ar-opplugin", new Object[0]),
                        org.getString("name"), periodName, errorInfo.toString());
                this.addErrorMessage(dataEntity, errMsg);
            }

        }
    }

    private boolean isAr() {
        // Any entity key other than ar_adjustexch is treated as AP.
        return "ar_adjustexch".equals(this.entityKey);
    }
}
