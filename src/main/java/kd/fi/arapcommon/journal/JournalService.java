package kd.fi.arapcommon.journal;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DeleteServiceHelper;

/**
 * The AR/AP journals (ap_journal / ar_journal) kept for the bills.
 */
public class JournalService {

    /**
     * Deletes the journals made from the given bills of an entity.
     *
     * @param entity source bill entity; an "ap" entity keeps its journals in ap_journal, others in ar_journal
     * @param billIds source bill ids
     */
    public void deleteJournals(String entity, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return;
        }
        String journalEntity = entity.startsWith("ap") ? "ap_journal" : "ar_journal";
        DeleteServiceHelper.delete(journalEntity, new QFilter[] { new QFilter("sourcebilltype", "=", entity),
                new QFilter("sourcebillid", "in", billIds) });
    }
}
