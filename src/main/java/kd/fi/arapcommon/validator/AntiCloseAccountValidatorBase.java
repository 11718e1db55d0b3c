/*
 * Validates a reverse close-account request for each organisation against antiCloseDate.
 * setAntiCloseDate must fill that date before validate runs, because every record compares against
 * it. validate first makes one remote business-service call that maps organisation ids to control
 * date strings, choosing the receivable or payable side from the entity key. Each record gets an
 * error if its initialisation is unfinished. Independently, it goes through a chain of date rules
 * where the first failing rule adds its error and skips the rest: not before the start-date bound,
 * before the current date, after the control date, and a next day not before the current period's
 * begin date.
 */
package kd.fi.arapcommon.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.arapcommon.helper.InitHelper;
import kd.fi.arapcommon.util.DateUtils;

/**
 * Description: 应收或应付反结账校验基类
 */
public class AntiCloseAccountValidatorBase extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(AntiCloseAccountValidatorBase.class);

    // 反结账日期
    protected Date antiCloseDate;

    public AntiCloseAccountValidatorBase() {
    }

    public void setAntiCloseDate(Date antiCloseDate) {
        this.antiCloseDate = antiCloseDate;
    }

    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        // 查询各组织的管控日期
        List<Long> orgIds = Arrays.stream(datas).map(e -> e.getDataEntity().getLong("org.id")).collect(Collectors.toList());
        Map<String, Object> result = (Map) DispatchServiceHelper.invokeBizService("imsc", "dmw", "EASMigrateService", "GetControlDateByOrg", new Object[]{"ar_closeaccount".equals(this.entityKey) ? "ar" : "ap", orgIds});
        logger.info("AntiCloseAccountValidatorBase.result:" + result);
        Map<Long, String> orgIdAndControlDateMap = (Map) result.get("data");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logger.info("AntiCloseAccountValidatorBase.orgIdAndControlDateMap:" + orgIdAndControlDateMap);

        for (ExtendedDataEntity data : datas) {
            DynamicObject closeAccountsInfo = data.getDataEntity();
            DynamicObject org = closeAccountsInfo.getDynamicObject("org");
            boolean isFinishInit = closeAccountsInfo.getBoolean("isfinishinit");
            if (!isFinishInit) {
                String message = String.format(ResManager.loadKDString("组织“%s”未结束初始化，不能进行反关账操作。", "AntiCloseAccountValidatorBase_0", "fi-arapcommon", new Object[0]), org.getString("name"));
                this.addErrorMessage(data, message);
            }

            Date startDate = closeAccountsInfo.getDate("startdate");
            // The lower bound is DateUtils.getLastDay(startDate, 1), which the message calls the
            // day before the start date. An anti-close date equal to that bound passes, because
            // compareTo returns 0.
            if (this.antiCloseDate.compareTo(DateUtils.getLastDay(startDate, 1)) < 0) {
                String message = String.format(ResManager.loadKDString("组织“%s”选择的“反关账日期”不能小于组织启用日期的前一天，请重新维护。", "AntiCloseAccountValidatorBase_1", "fi-arapcommon", new Object[0]), org.getString("name"));
                this.addErrorMessage(data, message);
            } else {
                Date currentDate = closeAccountsInfo.getDate("currentdate");
                // A date equal to the current date fails here, so the anti-close date must be
                // strictly earlier.
                if (this.antiCloseDate.compareTo(currentDate) >= 0) {
                    String message = String.format(ResManager.loadKDString("组织“%s”选择的“反关账日期”应该小于“当前日期”，请重新维护。", "AntiCloseAccountValidatorBase_2", "fi-arapcommon", new Object[0]), org.getString("name"));
                    this.addErrorMessage(data, message);
                } else if (this.controlDateCheck(this.antiCloseDate, org.getLong("id"), orgIdAndControlDateMap, simpleDateFormat, data)) {
                    // Reached only when controlDateCheck returned true. The current period id
                    // comes from the receivable or payable init entity for this organisation, and
                    // the period itself is loaded from bd_period.
                    String initEntity = "ar_closeaccount".equals(this.entityKey) ? "ar_init" : "ap_init";
                    InitHelper helper = new InitHelper((Long) org.getPkValue(), initEntity);
                    DynamicObject currPeriod = BusinessDataServiceHelper.loadSingle(helper.getCurperiodId(), "bd_period");
                    // Example: if the current period begins on day D, an anti-close date of D
                    // minus one passes because its next day is D, while D minus two fails.
                    if (DateUtils.getNextDay(this.antiCloseDate, 1).compareTo(currPeriod.getDate("begindate")) < 0) {
                        String message = String.format(ResManager.loadKDString("组织“%s”已结账，选择的“反关账日期”应该大于当前期间的开始日期。", "AntiCloseAccountValidatorBase_3", "fi-arapcommon", new Object[0]), org.getString("name"));
                        this.addErrorMessage(data, message);
                    }
                }
            }
        }

    }

    /**
     * Returns true, adding nothing, when the organisation has no control date or an empty one.
     * Otherwise the string is read as yyyy-MM-dd at midnight, and a parse failure is rethrown as a
     * KDException. A begin date at or before that midnight adds the error here and returns false,
     * so the caller skips the period check.
     */
    private boolean controlDateCheck(Date beginDate, Long orgPk, Map<Long, String> orgIdAndControlDateMap, SimpleDateFormat simpleDateFormat, ExtendedDataEntity data) {
        String controlDateString = orgIdAndControlDateMap.get(orgPk);
        if (controlDateString == null || "".equals(controlDateString)) {
            return true;
        } else {
            Date controlDate;
            try {
                controlDate = simpleDateFormat.parse(controlDateString + " 00:00:00");
            } catch (ParseException e) {
                throw new KDException(e, BosErrorCode.systemError, new Object[0]);
            }

            if (beginDate.compareTo(controlDate) <= 0) {
                this.addErrorMessage(data, "prohibit close account from eas date control");
                return false;
            } else {
                return true;
            }
        }
    }

}
