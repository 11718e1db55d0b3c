package kd.fi.arapcommon.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.helper.InitHelper;
import kd.fi.arapcommon.util.DateUtils;

/**
 * Description: 应收或应付关账校验基类。
 * The close-side twin of AntiCloseAccountValidatorBase. Per org row: the org must have finished its
 * initialisation; the close date must not be before the day before the start date, nor before the current
 * date (the first open day); and it must not pass the end of the org's current period.
 */
public class CloseAccountValidatorBase extends AbstractValidator {

    // 关账日期
    protected Date closeDate;

    public CloseAccountValidatorBase() {
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.getDataEntities()) {
            DynamicObject closeAccountsInfo = data.getDataEntity();
            DynamicObject org = closeAccountsInfo.getDynamicObject("org");
            // An org that has not finished its initialisation gets only this message; none of the
            // date checks run for it.
            if (!closeAccountsInfo.getBoolean("isfinishinit")) {
                this.addErrorMessage(data, String.format(ResManager.loadKDString("组织“%s”未结束初始化，不能进行关账操作。",
                        "CloseAccountValidatorBase_0", "fi-arapcommon"), org.getString("name")));
                continue;
            }
            Date startDate = closeAccountsInfo.getDate("startdate");
            Date currentDate = closeAccountsInfo.getDate("currentdate");
            // closeDate must be set before validation runs, and startdate must be present. If the
            // start date is the 1st of a month, the last day of the month before is still allowed.
            if (this.closeDate.compareTo(DateUtils.getLastDay(startDate, 1)) < 0) {
                this.addErrorMessage(data, String.format(ResManager.loadKDString(
                        "组织“%s”选择的“关账日期”不能小于组织启用日期的前一天，请重新维护。", "CloseAccountValidatorBase_1",
                        "fi-arapcommon"), org.getString("name")));
            } else if (currentDate != null
                    && this.closeDate.compareTo(DateUtils.getDataFormat(currentDate, true)) < 0) {
                this.addErrorMessage(data, String.format(ResManager.loadKDString(
                        "组织“%s”选择的“关账日期”不能小于“当前日期”，请重新维护。", "CloseAccountValidatorBase_2",
                        "fi-arapcommon"), org.getString("name")));
            } else {
                // The period check runs only when both date checks have passed.
                checkCurrentPeriod(data, org);
            }
        }
    }

    /**
     * The close date must fall within the org's current period (ar_init/ap_init curperiod): it may not pass the
     * period's end date. An org whose init has no current period is not checked here.
     */
    private void checkCurrentPeriod(ExtendedDataEntity data, DynamicObject org) {
        // Only ar_closeaccount reads ar_init; any other entity reads ap_init.
        String initEntity = "ar_closeaccount".equals(this.entityKey) ? "ar_init" : "ap_init";
        Object curPeriodId = new InitHelper((Long) org.getPkValue(), initEntity).getCurperiodId();
        if (curPeriodId == null) {
            return;
        }
        DynamicObject currPeriod = BusinessDataServiceHelper.loadSingle(curPeriodId, "bd_period");
        Date endDate = currPeriod == null ? null : currPeriod.getDate("enddate");
        // The close date is cut to midnight before the compare, so any time on the period's end
        // day passes. endDate is compared as stored.
        if (endDate != null && DateUtils.getDataFormat(this.closeDate, true).compareTo(endDate) > 0) {
            this.addErrorMessage(data, String.format(ResManager.loadKDString(
                    "组织“%s”选择的“关账日期”不能大于当前期间的结束日期，请先结账。", "CloseAccountValidatorBase_3",
                    "fi-arapcommon"), org.getString("name")));
        }
    }
}
