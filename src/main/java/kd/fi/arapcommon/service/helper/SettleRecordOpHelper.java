package kd.fi.arapcommon.service.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * Stores and removes settle records on behalf of the settle services.
 */
public class SettleRecordOpHelper {

    /**
     * Groups settle records by their settle relation, so that each group can go to the one settle service of
     * that relation. A record given twice (loaded once by its main bill and once by an entry bill) is kept once.
     *
     * @param settleRecords settle records
     * @return settle relation to its records, in the order first met
     */
    public static Map<String, List<DynamicObject>> classfySettleRecord(DynamicObject[] settleRecords) {
        Map<String, List<DynamicObject>> map = new LinkedHashMap<>(4);
        Set<Object> seen = new HashSet<>();
        for (DynamicObject record : settleRecords) {
            // The key is entity name plus pk, so records of different entities sharing a pk are
            // both kept.
            if (!seen.add(record.getDataEntityType().getName() + "#" + record.getPkValue())) {
                continue;
            }
            map.computeIfAbsent(record.getString("settlerelation"), k -> new ArrayList<>(4)).add(record);
        }
        return map;
    }

    /**
     * Deletes the settle records (with their entries).
     */
    public static void deleteSettleRecord(DynamicObject[] settleRecords) {
        if (settleRecords == null || settleRecords.length == 0) {
            return;
        }
        Object[] pks = new Object[settleRecords.length];
        for (int i = 0; i < settleRecords.length; i++) {
            pks[i] = settleRecords[i].getPkValue();
        }
        // All pks are deleted as the type of the first record, so the records must all be of one
        // entity.
        DeleteServiceHelper.delete(settleRecords[0].getDynamicObjectType(), pks);
    }

    /**
     * Saves settle records of which only a part is kept: the entries left on each record replace its stored
     * entries, with the head totals as given.
     */
    public static void updateSettleRecordsByPart(DynamicObject[] settleRecords) {
        if (settleRecords == null || settleRecords.length == 0) {
            return;
        }
        SaveServiceHelper.save(settleRecords);
    }
}
