// Stand-in for the host platform: the link tracker. Links are the link rows ("<entry>_lk" rows with
// <entry>_lk_stableid, _sbillid, _sid) of the stored bills; a target is a bill with a link row naming the source.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.stub.Store;
import kd.bos.stub.Values;

public class BFTrackerServiceHelper {
    /** The bills linked directly from the source bills, as target entity number to target bill ids. */
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        Set<Long> ids = new HashSet<>(Arrays.asList(billIds));
        Map<String, HashSet<Long>> result = new HashMap<>();
        for (String entity : Store.entities()) {
            for (DynamicObject bill : Store.all(entity)) {
                if (linksTo(bill, entityNumber, ids)) {
                    result.computeIfAbsent(entity, k -> new HashSet<>()).add(Values.toLong(bill.getPkValue()));
                }
            }
        }
        return result;
    }

    private static boolean linksTo(DynamicObject bill, String srcEntity, Set<Long> srcIds) {
        for (IDataEntityProperty entry : bill.getDataEntityType().getProperties()) {
            if (!(entry instanceof DynamicCollectionProperty)) {
                continue;
            }
            String lk = entry.getName() + "_lk";
            for (DynamicObject row : bill.getDynamicObjectCollection(entry.getName())) {
                if (row.getDataEntityType().getProperty(lk) == null) {
                    continue;
                }
                for (DynamicObject link : row.getDynamicObjectCollection(lk)) {
                    TableDefine table = EntityMetadataCache.findTableDefine(link.getLong(lk + "_stableid"));
                    if (table != null && table.getEntityNumber().equals(srcEntity)
                            && srcIds.contains(link.getLong(lk + "_sbillid"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
