package kd.fi.arapcommon.balance;

import java.util.Date;

import kd.fi.arapcommon.service.BalanceService;
import kd.fi.arapcommon.service.CloseRecordService;

/**
 * Rebuilds an organisation's balance at one date from its journals: the close record of that date is made again
 * (an earlier one of the same date is replaced with its balances) and the balance of all journals up to the date
 * is saved on it.
 */
public class BalanceRebuildService {

    private final long orgId;
    private final Date closeDate;
    private final String appName;

    /**
     * @param appName "ar" or "ap"
     */
    public BalanceRebuildService(long orgId, Date closeDate, String appName) {
        this.orgId = orgId;
        this.closeDate = closeDate;
        this.appName = appName;
    }

    public void rebuild() {
        // The order matters: the balance saved on the next line is kept on this close record.
        new CloseRecordService(appName).saveCloseRecord(orgId, closeDate);
        new BalanceService(appName).saveBalance(orgId, null, closeDate);
    }
}
