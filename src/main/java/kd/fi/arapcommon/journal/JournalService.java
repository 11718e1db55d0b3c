package kd.fi.arapcommon.journal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The AR/AP journals: the journal rows (ar_journal for receivable bills, ap_journal for payable ones) of source bills.
 */
public class JournalService {

    /**
     * Replaces the bills' journal rows with new ones: one journal row per bill, with the bill's same-named header
     * fields and sourcebilltype, sourcebillid and billno naming the bill. The bills may be of several entities.
     */
    public void pushAndSaveJournals(DynamicObject[] bills) {
        List<DynamicObject> journals = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            String entity = bill.getDataEntityType().getName();
            String journalEntity = getJournalEntity(entity);
            DeleteServiceHelper.delete(journalEntity, new QFilter[] {new QFilter("sourcebilltype", "=", entity),
                    new QFilter("sourcebillid", "=", bill.getPkValue())});
            DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(journalEntity);
            for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
                String name = property.getName();
                if (property instanceof DynamicCollectionProperty || "id".equals(name)
                        || journal.getDataEntityType().getProperty(name) == null) {
                    continue;
                }
                journal.set(name, bill.get(name));
            }
            journal.set("sourcebilltype", entity);
            journal.set("sourcebillid", bill.getPkValue());
            journal.set("billno", bill.getString("billno"));
            journals.add(journal);
        }
        if (!journals.isEmpty()) {
            SaveServiceHelper.save(journals.toArray(new DynamicObject[0]));
        }
    }

    private String getJournalEntity(String entity) {
        return entity.startsWith("ar") ? "ar_journal" : "ap_journal";
    }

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
