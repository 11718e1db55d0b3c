// Stand-in for the host platform: the link tracker. Links are the link rows ("<entry>_lk" rows with
// <entry>_lk_stableid, _sbillid, _sid) of the stored bills; a target is a bill with a link row naming the source.
// The up graph of a bill has one node per entry row, whose up nodes are the rows its link rows name, and so on.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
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

    /** The up graph of the bills' rows of the entry (every entry when entryKey is empty). */
    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] billIds) {
        List<BFRowLinkUpNode> nodes = new ArrayList<>();
        for (Long billId : billIds) {
            DynamicObject bill = Store.get(entityNumber, billId);
            if (bill == null) {
                continue;
            }
            for (IDataEntityProperty entry : bill.getDataEntityType().getProperties()) {
                if (entry instanceof DynamicCollectionProperty
                        && (entryKey == null || entryKey.isEmpty() || entryKey.equals(entry.getName()))) {
                    for (DynamicObject row : bill.getDynamicObjectCollection(entry.getName())) {
                        nodes.add(upNode(entityNumber, entry.getName(), billId, row, 0));
                    }
                }
            }
        }
        return nodes;
    }

    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, Long[] billIds, OperateOption option) {
        return loadLinkUpNodes(entityNumber, "", billIds);
    }

    private static BFRowLinkUpNode upNode(String entity, String entryKey, Long billId, DynamicObject row, int depth) {
        BFRowLinkUpNode node = new BFRowLinkUpNode(new BFRowId(EntityMetadataCache.loadTableDefine(entity, entity).getTableId(),
                EntityMetadataCache.loadTableDefine(entity, entryKey).getTableId(), billId, Values.toLong(row.getPkValue())));
        String lk = entryKey + "_lk";
        if (depth > 16 || row.getDataEntityType().getProperty(lk) == null) {
            return node;
        }
        for (DynamicObject link : row.getDynamicObjectCollection(lk)) {
            TableDefine table = EntityMetadataCache.findTableDefine(link.getLong(lk + "_stableid"));
            DynamicObject src = table == null ? null : Store.get(table.getEntityNumber(), link.getLong(lk + "_sbillid"));
            if (src == null) {
                continue;
            }
            for (DynamicObject srcRow : src.getDynamicObjectCollection(table.getEntityKey())) {
                if (Values.toLong(srcRow.getPkValue()) == link.getLong(lk + "_sid")) {
                    BFRowLinkUpNode up = upNode(table.getEntityNumber(), table.getEntityKey(),
                            link.getLong(lk + "_sbillid"), srcRow, depth + 1);
                    node.getSNodes().put(up.getRowId(), up);
                }
            }
        }
        return node;
    }
}
