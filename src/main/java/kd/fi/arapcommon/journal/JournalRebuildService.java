package kd.fi.arapcommon.journal;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.enums.BillStatusEnum;

/**
 * Makes again the journals of the audited bills of some organisations whose business date lies in a window
 * (start and stop inclusive; no start means everything up to the stop).
 */
public class JournalRebuildService {

    private final List<Long> orgIds;
    private final Date startDate;
    private final Date stopDate;

    public JournalRebuildService(List<Long> orgIds, Date startDate, Date stopDate) {
        this.orgIds = orgIds;
        this.startDate = startDate;
        this.stopDate = stopDate;
    }

    /**
     * Pushes the journals of the app's source bills: the finance, business and received (AR) or paid (AP)
     * bills, or only the given entities when a list is passed.
     *
     * @param appName "ar" or "ap"
     * @param sourceEntities the source entities to rebuild, or null for all of the app
     */
    public void rebuild(String appName, List<String> sourceEntities) {
        List<String> entities = sourceEntities;
        if (entities == null) {
            // Only "ap" selects the payable bills. Any other app name, null included, gets the
            // receivable bills.
            entities = "ap".equals(appName) ? Arrays.asList("ap_finapbill", "ap_busbill", "ap_paidbill")
                    : Arrays.asList("ar_finarbill", "ar_busbill", "ar_receivedbill");
        }
        // One service serves all entities, and it takes a new converter for each entity group
        // itself.
        JournalService journalService = new JournalService();
        for (String entity : entities) {
            // Only audited bills of the given organisations are rebuilt.
            QFilter filter = new QFilter("org", "in", orgIds);
            filter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            // Without a start date the window is open downwards, while the stop date always bounds
            // it.
            if (startDate != null) {
                filter.and(new QFilter("bizdate", ">=", startDate));
            }
            filter.and(new QFilter("bizdate", "<=", stopDate));
            // Only the id field is loaded here.
            DynamicObject[] bills = BusinessDataServiceHelper.load(entity, "id", new QFilter[] {filter});
            // An entity with no matching bills is skipped, so no delete or save runs for it.
            if (bills.length > 0) {
                journalService.pushAndSaveJournals(bills);
            }
        }
    }
}
