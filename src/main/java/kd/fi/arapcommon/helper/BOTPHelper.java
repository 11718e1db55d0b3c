package kd.fi.arapcommon.helper;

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
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Conversion (push) of bills, and the links between source and target bills.
 */
public class BOTPHelper {

    /**
     * Pushes the source bills to target bills by the conversion rule, with the variables handed to the rule's
     * conversion plug-ins. Answers "trgBills", the target bills made (not saved), and, only when the push
     * failed, "convertResult" with the push's result.
     */
    public static Map<String, Object> push4Result(String srcEntity, String tgtEntity, String ruleId, List<Long> srcIds,
            Map<String, String> variables) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(srcEntity);
        args.setTargetEntityNumber(tgtEntity);
        args.setRuleId(ruleId);
        args.setHasRight(true);
        List<ListSelectedRow> rows = new ArrayList<>(srcIds.size());
        for (Long srcId : srcIds) {
            rows.add(new ListSelectedRow(srcId));
        }
        args.setSelectedRows(rows);
        if (variables != null) {
            // The variables reach the rule's conversion plug-ins as custom parameters.
            variables.forEach(args::addCustomParam);
        }
        ConvertOperationResult result = ConvertServiceHelper.push(args);
        Map<String, Object> resultMap = new HashMap<>(2);
        // A failed push still answers an empty "trgBills", so push() gets an empty list, never
        // null.
        if (!result.isSuccess()) {
            resultMap.put("convertResult", result);
            resultMap.put("trgBills", new ArrayList<DynamicObject>(0));
            return resultMap;
        }
        // The target bills are built with the target entity's data type and are not saved.
        resultMap.put("trgBills",
                result.loadTargetDataObjects(EntityMetadataCache.getDataEntityType(tgtEntity)));
        return resultMap;
    }

    /**
     * Pushes the source bills to target bills by the conversion rule and answers the target bills made (not
     * saved); none when the push failed.
     */
    @SuppressWarnings("unchecked")
    public static List<DynamicObject> push(String srcEntity, String tgtEntity, String ruleId, List<Long> srcIds) {
        return (List<DynamicObject>) push4Result(srcEntity, tgtEntity, ruleId, srcIds, null).get("trgBills");
    }

    /**
     * The near (directly linked) target bills of tgtEntity for each source bill, keyed by source bill id. With
     * entry ids given, only targets that link to one of those rows of the source entry count. Source bills with
     * no such target have no key.
     */
    public static Map<Long, List<Long>> loadNearTarBillIds(String srcEntity, String entryKey, Long[] srcBillIds,
            Long[] srcEntryIds, String tgtEntity) {
        Map<Long, List<Long>> result = new HashMap<>(srcBillIds.length);
        // With null or empty entry ids every target counts, and no target bill is loaded.
        Set<Long> entryIds = srcEntryIds == null || srcEntryIds.length == 0 ? null
                : new HashSet<>(Arrays.asList(srcEntryIds));
        // The table id of the source entry, compared with the source table id held in the target's
        // link rows.
        Long tableId = EntityMetadataCache.loadTableDefine(srcEntity, entryKey).getTableId();
        for (Long srcBillId : srcBillIds) {
            // Queried one source bill at a time so that each target is filed under the bill it
            // came from.
            Set<Long> tgtIds = BFTrackerServiceHelper.findTargetBills(srcEntity, new Long[] {srcBillId}).get(tgtEntity);
            if (tgtIds == null || tgtIds.isEmpty()) {
                continue;
            }
            List<Long> near = new ArrayList<>(tgtIds.size());
            for (Long tgtId : tgtIds) {
                // Each target is loaded in full just to read its link rows, so the cost grows with
                // the number of targets per bill.
                if (entryIds == null || linksToRows(BusinessDataServiceHelper.loadSingle(tgtId, tgtEntity), tableId,
                        entryIds)) {
                    near.add(tgtId);
                }
            }
            if (!near.isEmpty()) {
                result.put(srcBillId, near);
            }
        }
        return result;
    }

    /**
     * The near (directly linked) source bills of srcEntity for each bill, keyed by bill id, in the order their
     * rows name them. Bills with no such source have no key.
     */
    public static Map<Long, List<Long>> loadNearUpBillIds(String entity, String srcEntity, Long[] billIds) {
        Map<Long, List<Long>> result = new HashMap<>(billIds.length);
        for (Long billId : billIds) {
            List<Long> near = new ArrayList<>(1);
            for (BFRowLinkUpNode node : BFTrackerServiceHelper.loadLinkUpNodes(entity, "", new Long[] {billId})) {
                for (BFRowId srcRow : node.getSNodes().keySet()) {
                    TableDefine srcTable = EntityMetadataCache.findTableDefine(srcRow.getMainTableId());
                    // Source rows from tables the metadata cache does not know are skipped. The
                    // contains check keeps each source bill once, in first-seen order.
                    if (srcTable != null && srcEntity.equals(srcTable.getEntityNumber())
                            && !near.contains(srcRow.getBillId())) {
                        near.add(srcRow.getBillId());
                    }
                }
            }
            if (!near.isEmpty()) {
                result.put(billId, near);
            }
        }
        return result;
    }

    /**
     * Whether one of the target bill's link rows (entry "<entry>_lk" rows) names one of the source rows of the
     * source table.
     */
    private static boolean linksToRows(DynamicObject tgtBill, Long srcTableId, Set<Long> srcRowIds) {
        // A target bill that does not load counts as not linked.
        if (tgtBill == null) {
            return false;
        }
        for (IDataEntityProperty entry : tgtBill.getDataEntityType().getProperties()) {
            if (!(entry instanceof DynamicCollectionProperty)) {
                continue;
            }
            String lkKey = entry.getName() + "_lk";
            for (DynamicObject row : tgtBill.getDynamicObjectCollection(entry.getName())) {
                // Entries whose rows have no "<entry>_lk" collection carry no links and are
                // skipped.
                if (row.getDataEntityType().getProperty(lkKey) == null) {
                    continue;
                }
                for (DynamicObject link : row.getDynamicObjectCollection(lkKey)) {
                    // Both must match: the link's source table id and one of the given source row
                    // ids.
                    if (srcTableId.equals(link.getLong(lkKey + "_stableid"))
                            && srcRowIds.contains(link.getLong(lkKey + "_sid"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the target bill's links to the source bill and saves the target.
     */
    public static void deleteRelation(String tgtEntity, Long tgtBillId, Long srcBillId) {
        DynamicObject target = BusinessDataServiceHelper.loadSingle(tgtBillId, tgtEntity);
        // Only the links on the main entry are removed; links on other entries stay.
        String entryName = target == null ? null : getMainEntryName(target);
        if (entryName == null) {
            return;
        }
        for (DynamicObject row : target.getDynamicObjectCollection(entryName)) {
            // srcBillId is unboxed for this comparison, so it must not be null.
            row.getDynamicObjectCollection(entryName + "_lk")
                    .removeIf(link -> link.getLong(entryName + "_lk_sbillid") == srcBillId);
        }
        // The target is saved even when no link was removed.
        SaveServiceHelper.save(new DynamicObject[] {target});
    }

    /**
     * The bill's first entry that is not a link entry, or null when it has none.
     */
    static String getMainEntryName(DynamicObject bill) {
        for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
            // Properties are checked in declared order, so the first entry that qualifies wins.
            if (prop instanceof DynamicCollectionProperty && !prop.getName().endsWith("_lk")) {
                return prop.getName();
            }
        }
        return null;
    }

    /**
     * The bills linked directly from the source bills, by target entity.
     */
    public static Map<String, HashSet<Long>> findTargetBills(String srcEntity, Long... srcBillIds) {
        return BFTrackerServiceHelper.findTargetBills(srcEntity, srcBillIds);
    }

    /**
     * The nearest source row of srcEntity that each row of the bills' entry was made from, keyed by the row's
     * id (target entry id to source entry id), by following the rows' links upwards. With entry ids given, only
     * those rows count. Rows that no row of srcEntity leads to have no key.
     */
    public static Map<Long, Long> loadSourceRowIdsMap(String entity, String entryName, Long[] billIds, Long[] entryIds,
            String srcEntity) {
        Set<Long> rowIds = entryIds == null || entryIds.length == 0 ? null : new HashSet<>(Arrays.asList(entryIds));
        // With the entity name passed as the table key as well, this is the source entity's main
        // table id, which the up nodes are matched against.
        Long srcMainTableId = EntityMetadataCache.loadTableDefine(srcEntity, srcEntity).getTableId();
        Map<Long, Long> result = new HashMap<>(billIds.length);
        for (BFRowLinkUpNode node : BFTrackerServiceHelper.loadLinkUpNodes(entity, entryName, billIds)) {
            Long rowId = node.getRowId().getEntryId();
            // With null or empty entryIds, every row of the entry is kept.
            if (rowIds != null && !rowIds.contains(rowId)) {
                continue;
            }
            Long srcRowId = findSourceRow(node, srcMainTableId);
            if (srcRowId != null) {
                result.put(rowId, srcRowId);
            }
        }
        return result;
    }

    /**
     * The entry id of the nearest up node of the source main table, level by level, or null.
     */
    private static Long findSourceRow(BFRowLinkUpNode node, Long srcMainTableId) {
        // The search goes one level at a time, so a source one link away wins over one two links
        // away. Within a level, the first node in the map's order wins.
        List<BFRowLinkUpNode> level = new ArrayList<>(node.getSNodes().values());
        while (!level.isEmpty()) {
            List<BFRowLinkUpNode> next = new ArrayList<>();
            for (BFRowLinkUpNode up : level) {
                if (srcMainTableId.equals(up.getRowId().getMainTableId())) {
                    return up.getRowId().getEntryId();
                }
                next.addAll(up.getSNodes().values());
            }
            level = next;
        }
        return null;
    }
}
