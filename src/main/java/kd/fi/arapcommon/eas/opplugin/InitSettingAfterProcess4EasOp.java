/*
 * Runs after the AR or AP initialization operation commits, and writes close records plus, for AR,
 * opening bad-debt accrual rows for each initialized organization. The ledger side is taken from
 * the operated entity's name: a name starting with "ar" selects the AR entities, and anything else
 * selects AP. endOperationTransaction first asks getCloseDateList for each organization's close
 * dates. It then replaces that organization's close records. For AR only, it goes on to replace
 * the bad-debt accrual rows, building them in pairs through insertNextPeriodBadDebtAccrue.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;

/**
 * @Description: 业务初始化设置后续处理-EAS
 */
public class InitSettingAfterProcess4EasOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(InitSettingAfterProcess4EasOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These keys are added to the loaded properties so that the reads of org.id, startperiod,
        // curperiod and exratetable below find data on the operated entities.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("org");
        fieldKeys.add("periodtype");
        fieldKeys.add("startperiod");
        fieldKeys.add("curperiod");
        fieldKeys.add("currentdate");
        fieldKeys.add("exratetable");
    }

    /**
     * 插入关账记录&如果是应收业务初始化完成 插入坏账准备记录
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        boolean isAr = billEntityType.getName().startsWith("ar");
        DynamicObject[] dataEntities = e.getDataEntities();
        //关账记录orgId List
        List<Long> orgIdForAccounts = new ArrayList<>(8);
        List<DynamicObject> closeRecords = new ArrayList<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            Long orgId = dataEntity.getLong("org.id");
            orgIdForAccounts.add(orgId);
            // 根据初始化参数 获取所有需要插入的关账日期
            List<Date> closeDates = getCloseDateList(dataEntity);
            for (Date closeDate : closeDates) {
                DynamicObject closeRecord = BusinessDataServiceHelper.newDynamicObject(isAr ? "ar_closerecord" : "ap_closerecord");
                closeRecord.set("org", orgId);
                closeRecord.set("closedate", closeDate);
                closeRecords.add(closeRecord);
            }
        }
        // 删除关账记录
        DeleteServiceHelper.delete(isAr ? "ar_closerecord" : "ap_closerecord", new QFilter[] { new QFilter("org", "in", orgIdForAccounts) });
        // 插入关账记录
        if (closeRecords.isEmpty()) {
            // When no organization yields a close date, the method ends here, so the AR bad-debt
            // rows are neither deleted nor rebuilt.
            return;
        }
        SaveServiceHelper.save(closeRecords.toArray(new DynamicObject[0]));
        // 插入应收业务 坏账准备计提数据 保证第一次计提时有上期记录
        if (!isAr) {
            return;
        }
        List<DynamicObject> badDebtAccrueRecords = new ArrayList<>(8);
        List<Long> orgIds = new ArrayList<>(8);
        //当前期间和上一个当前期间对应关系map
        Map<Long, DynamicObject> curPeriodLdAndPre = new HashMap<>(8);
        List<Long> periodNullOrgIds = new ArrayList<>(8);
        List<Long> prePeriodNullOrgIds = new ArrayList<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            Long orgId = dataEntity.getLong("org.id");
            orgIds.add(orgId);
            DynamicObject startPeriod = dataEntity.getDynamicObject("startperiod");
            DynamicObject currentPeriod = dataEntity.getDynamicObject("curperiod");
            DynamicObject exrateTable = dataEntity.getDynamicObject("exratetable");
            // Skipped organizations stay in orgIds, so their existing bad-debt rows are still
            // deleted at the end; they are only logged.
            if (startPeriod == null || currentPeriod ==null) {
                periodNullOrgIds.add(orgId);
                continue;
            }
            DynamicObject prePeriod = null;
            Long curPeriodId = currentPeriod.getLong("id");
            // True means the start and current period are the same, so the opening row stands in
            // for a previous period.
            Boolean isNeedPeriod = PeriodHelper.identical(startPeriod,currentPeriod);
            //期初不需要生成上一期间
            if (!isNeedPeriod) {
                DynamicObject pre = curPeriodLdAndPre.get(curPeriodId);
                if (pre == null) {
                    prePeriod = PeriodHelper.getPrevPeriodByDO(currentPeriod);
                    if (prePeriod == null) {
                        prePeriodNullOrgIds.add(orgId);
                        continue;
                    }
                    curPeriodLdAndPre.put(curPeriodId, prePeriod);
                } else {
                    prePeriod = pre;
                }
            }
            // Each organization gets two rows. Example with start period P3 and current period P5:
            // the first row has period P4, preperiod 0, isperiod false, name of P4, status "1".
            // The second row has period P5, preperiod P4, name of P5, status "0". When start and
            // current are both P5, the first row has period 0, isperiod true and the localized
            // opening name.
            String beforePeriodName = isNeedPeriod.booleanValue() ? ResManager.loadKDString("期初","InitSettingAfterProcess4EasOp_0",
                    "fi-arapcommon") : prePeriod.getString("name");
            DynamicObject preRecord = insertNextPeriodBadDebtAccrue(orgId,
                    isNeedPeriod.booleanValue() ? 0 : prePeriod.getLong("id"),
                    0L,
                    isNeedPeriod,
                    beforePeriodName,
                    exrateTable.getLong("id"),
                    "1");
            DynamicObject record = insertNextPeriodBadDebtAccrue(orgId,
                    curPeriodId,
                    isNeedPeriod.booleanValue() ? 0 : prePeriod.getLong("id"),
                    Boolean.FALSE,
                    currentPeriod.getString("name"),
                    exrateTable.getLong("id"),
                    "0");
            badDebtAccrueRecords.add(preRecord);
            badDebtAccrueRecords.add(record);
        }
        logger.info("InitSettingAfterProcess4EasOp.period_null:orgIds=" + String.join(",", periodNullOrgIds.toString()));
        logger.info("InitSettingAfterProcess4EasOp.pre_period_null:orgIds=" + String.join(",", prePeriodNullOrgIds.toString()));
        // Old rows for every operated organization are removed before the new pairs are saved, so
        // rerunning the operation does not stack duplicates.
        DeleteServiceHelper.delete("ar_baddebtaccrue", new QFilter[] { new QFilter("org", "in", orgIds) });
        SaveServiceHelper.save(badDebtAccrueRecords.toArray(new DynamicObject[0]));
    }

    /**
     * 根据初始化参数 获取所有需要插入的关账日期
     * @param dataEntity 初始化每个业务组织对象
     */
    private List<Date> getCloseDateList(DynamicObject dataEntity){
        // Returns no dates when either period is empty. Otherwise the first date is always
        // DateUtils.getLastDay applied to the start period's begin date with argument 1, then
        // truncated.
        List<Date> result = new ArrayList<>(8);
        DynamicObject startPeriod = dataEntity.getDynamicObject("startperiod");
        DynamicObject currentPeriod = dataEntity.getDynamicObject("curperiod");
        if (startPeriod == null || currentPeriod ==null) {
            return result;
        }
        Date date = dataEntity.getDate("startperiod.begindate");
        result.add(DateUtils.truncateDate(DateUtils.getLastDay(date, 1)));
        int startPeriodNumber = startPeriod.getInt("number");
        int currentPeriodNumber = currentPeriod.getInt("number");
        boolean periodNull = false;
        // Walks back from the current period, adding each previous period's end date while the
        // period number is above the start number. Example: start number 3 and current number 5
        // add the end dates of periods 4 and 3, then stop. A missing previous period ends the walk
        // early and is logged.
        while(currentPeriodNumber > startPeriodNumber){
            currentPeriod = PeriodHelper.getPrevPeriod(currentPeriod.getLong("id"));
            if (!EmptyUtils.isNotEmpty(currentPeriod)) {
                periodNull = true;
                break;
            }
            result.add(currentPeriod.getDate("enddate"));
            currentPeriodNumber = currentPeriod.getInt("number");
        }
        if (periodNull) {
            logger.info("InitSettingAfterProcess4EasOp.getCloseDateList:period is null");
        }
        return result;
    }

    /**
     * 构建坏账准备数据
     * @param orgId 组织ID
     * @param periodId 当前期间
     * @param prePeriodId 上一当前期间
     * @param isPeriod 是否期初
     * @param periodName 期间名称
     * @param exratetableId 汇率表Id
     * @param accrualStatus 计提状态
     */
    private DynamicObject insertNextPeriodBadDebtAccrue(Long orgId, Long periodId, Long prePeriodId, Boolean isPeriod, String periodName, Long exratetableId, String accrualStatus) {
        // Builds the row without saving it; the caller saves all rows together. The accrual scheme
        // is always 0, and the periods and exchange-rate table are set by id.
        DynamicObject badDebtAccrue = BusinessDataServiceHelper.newDynamicObject("ar_baddebtaccrue");
        badDebtAccrue.set("org", orgId);
        badDebtAccrue.set("period", periodId);
        badDebtAccrue.set("preperiod", prePeriodId);
        badDebtAccrue.set("accrualstatus", accrualStatus);
        badDebtAccrue.set("isperiod", isPeriod);
        badDebtAccrue.set("listperiod", periodName);
        badDebtAccrue.set("accrualscheme", 0L);
        badDebtAccrue.set("exratetable", exratetableId);
        return badDebtAccrue;
    }

}
