/*
 * Rebuilds AP or AR journals and balances for one organization, period by period, while holding a
 * distributed lock for that organization. Each pass reads the newest close record to find the next
 * period, then deletes the journals in that range and regenerates them through
 * JournalRebuildService. It then saves a close record at the period end and saves balances. The
 * new close record is what moves the next pass on by one period. Work stops when the computed
 * period end equals curPeriod's end date, or after the configured number of passes.
 */
package kd.fi.arapcommon.balance;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.arapcommon.helper.PeriodHelper;
import kd.fi.arapcommon.journal.JournalRebuildService;
import kd.fi.arapcommon.service.BalanceService;
import kd.fi.arapcommon.service.CloseRecordService;
import kd.fi.arapcommon.service.helper.SettleLogHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 一键重建日记账、平衡表
 *
 */
public class RebuildAllJournalAndBanlance {

    /**
     * Includes the account id, and rebuild appends the org id, so one lock exists per account and
     * organization.
     */
    private final String dLockKey = "arap-rebuild" + CacheKeyUtil.getAcctId();

    private static final Log logger = LogFactory.getLog(RebuildAllJournalAndBanlance.class);

    private Long orgId;

    private boolean isAp;

    private DynamicObject startPeriod;

    private DynamicObject curPeriod;

    public RebuildAllJournalAndBanlance(Long orgId, boolean isAp, DynamicObject startPeriod, DynamicObject curPeriod) {
        this.orgId = orgId;
        this.isAp = isAp;
        this.startPeriod = startPeriod;
        this.curPeriod = curPeriod;
    }

    public void rebuild() {

        // Reentrant, and released in the finally block whether the rebuild returns, finishes its
        // passes or throws.
        DLock lock = DLock.createReentrant(this.dLockKey + "-" + this.orgId);
        lock.fastMode();
        // Another run already holds the lock for this org, so this call stops without rebuilding.
        if (!lock.tryLock()) {
            throw new KDBizException(ResManager.loadKDString("该组织正在重建流水和余额，请稍后再试。", "RebuildAllJournalAndBanlance_0", "fi-arapcommon"));
        }
        try {

            // Defaults to three passes; a config value of "5" gives five, and a non-numeric value
            // throws NumberFormatException inside the try, so it is logged and the lock is still
            // released.
            int cycleNumber = 3;
            String rebuildCycleNumber = StdConfig.get("rebuildcyclenumber");
            if (rebuildCycleNumber != null && !"".equals(rebuildCycleNumber))
                cycleNumber = Integer.parseInt(rebuildCycleNumber);
            String rebuildDeleteJournal = StdConfig.get("rebuilddeletejournal");
            // Only the exact string "true" turns on full deletion; any other value, or none,
            // leaves it off.
            boolean isDeleteJournal = "true".equals(rebuildDeleteJournal);

            for (int i = 0; i < cycleNumber; i++) {
                Date standardStartDate;
                Date standardStopDate;

                // Sorted by close date descending with a limit of one, so only the newest close
                // record of this org is read.
                DynamicObjectCollection closeAccount = QueryServiceHelper.query(this.isAp ? "ap_closerecord" : "ar_closerecord", "org,closedate",
                        new QFilter[]{new QFilter("org", "=", this.orgId)}, "closedate desc", 1);
                if (closeAccount != null && !closeAccount.isEmpty()) {
                    Date closedate = closeAccount.get(0).getDate("closedate");
                    // The period containing the close date is looked up with the start period's
                    // period type, and its successor gives the range to rebuild.
                    DynamicObject closePeriod = PeriodHelper.getPeriodByDateAndPeriodType(this.startPeriod.getLong("periodtype.id"), closedate);
                    DynamicObject nextPeriod = PeriodHelper.getNextPeriodByDo(closePeriod);
                    standardStartDate = nextPeriod.getDate("begindate");
                    standardStopDate = nextPeriod.getDate("enddate");
                } else {
                    // With no close record there is no lower bound, and the stop date is derived
                    // from the start period's begin date.
                    standardStartDate = null;
                    standardStopDate = DateUtils.getDataFormat(DateUtils.getLastDay(this.startPeriod.getDate("begindate"), 1), true);
                }

                // 已重建到当前期间则结束
                if (standardStopDate.equals(this.curPeriod.getDate("enddate"))) {
                    return;
                }

                // Clears the range before regenerating it, so rebuilt journals do not stack on old
                // ones; with full deletion on, this removes every journal of the org.
                deleteJournals(isDeleteJournal, standardStartDate, standardStopDate);

                JournalRebuildService journalRebuildService = new JournalRebuildService(Collections.singletonList(this.orgId), standardStartDate, standardStopDate);
                journalRebuildService.rebuild(this.isAp ? "ap" : "ar", null);

                CloseRecordService closeRecordService = new CloseRecordService(this.isAp);
                // The close date is truncated and saved before the balances, and it is what the
                // next pass reads to move on one period.
                closeRecordService.saveCloseRecord(this.orgId, DateUtils.truncateDate(standardStopDate));
                BalanceService balanceService = new BalanceService(this.isAp ? "ap" : "ar");
                balanceService.saveBalance(this.orgId, standardStartDate, standardStopDate);

                // Balances are already saved at this point, so the journals can be dropped and
                // none are left after each pass.
                if (isDeleteJournal) {
                    // 删除日记账
                    deleteJournals(isDeleteJournal, standardStartDate, standardStopDate);
                }

            }
        } catch (Exception e) {
            // The failure is logged with its stack trace and then rethrown unchanged to the
            // caller.
            String stackTraceMessage = SettleLogHelper.getStackTraceMessage(e);
            logger.info("RebuildAllJournalAndBanlance.rebuild.error:" + stackTraceMessage);
            throw e;
        } finally {
            lock.unlock();
        }

    }


    /**
     * With isDeleteJournal true, the filter is just the org, so every journal of the org goes
     * regardless of dates. Otherwise bizdate must fall from start to stop inclusive, and the lower
     * bound is left out when start is null.
     */
    public void deleteJournals(boolean isDeleteJournal, Date standardStartDate, Date standardStopDate) {
        QFilter filter = new QFilter("org", "=", this.orgId);
        if (!isDeleteJournal) {
            if (standardStartDate != null)
                filter.and(new QFilter("bizdate", ">=", standardStartDate));
            filter.and(new QFilter("bizdate", "<=", standardStopDate));
        }

        DeleteServiceHelper.delete(this.isAp ? "ap_journal" : "ar_journal", new QFilter[]{filter});
    }
}
