package kd.fi.arapcommon.journal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.journal.convert.JournalAutoConverter;

/**
 * Writes the journals (ar_journal/ap_journal) of source bills: each bill's journal rows are made by field
 * mapping (JournalAutoConverter) and replace the rows the bill had before.
 */
public class JournalService {

    /**
     * Converts the bills, entity by entity, and saves their journals in place of their old ones.
     */
    public void pushAndSaveJournals(DynamicObject[] bills) {
        // A LinkedHashMap keeps entities in the order their first bill appears, so entities are
        // handled in input order.
        Map<String, List<DynamicObject>> billsByEntity = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            billsByEntity.computeIfAbsent(bill.getDataEntityType().getName(), k -> new ArrayList<>()).add(bill);
        }
        for (Map.Entry<String, List<DynamicObject>> entry : billsByEntity.entrySet()) {
            List<DynamicObject> entityBills = entry.getValue();
            Long[] billIds = new Long[entityBills.size()];
            for (int i = 0; i < billIds.length; i++) {
                billIds[i] = entityBills.get(i).getLong("id");
            }
            // Deleting first makes a rerun replace a bill's journal rows instead of adding a
            // second set.
            deleteJournals(entry.getKey(), billIds);
            // The converter gets one entity's bills per call, as JournalConverter expects.
            List<DynamicObject> journals = newConverter().convert(entityBills.toArray(new DynamicObject[0]));
            SaveServiceHelper.save(journals.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Removes the journals made from the given bills of the entity.
     */
    public void deleteJournals(String entity, Long[] billIds) {
        // Matching on both source entity and bill id limits the delete to rows made from these
        // bills.
        QFilter filter = new QFilter("sourcebilltype", "=", entity);
        filter.and(new QFilter("sourcebillid", "in", billIds));
        DeleteServiceHelper.delete(getJournalEntity(entity), new QFilter[] {filter});
    }

    /**
     * The journal entity of a source entity: payable for an "ap" entity, else receivable (as the converter
     * decides).
     */
    private static String getJournalEntity(String sourceEntity) {
        // Any name not starting with "ap" maps to ar_journal. For example, "ap_busbill" gives
        // ap_journal and "ar_finarbill" gives ar_journal.
        return sourceEntity.startsWith("ap") ? "ap_journal" : "ar_journal";
    }

    /**
     * A converter that loads exactly the mapped source fields. A converter keeps state during a conversion, so
     * each call takes a new one.
     */
    private static JournalAutoConverter newConverter() {
        return new JournalAutoConverter() {
            @Override
            protected Set<String> getSourceBillSelectors() {
                return getSourceBillDefaultSelectors();
            }
        };
    }
}
