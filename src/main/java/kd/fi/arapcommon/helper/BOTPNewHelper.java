package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.operate.botp.Push;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 单据关联关系查询帮助类（按行）。
 * Finds the bills and rows that the given rows of a bill's entry were made from (their source rows, followed
 * through the link rows), or that were made from them (their target rows).
 */
public class BOTPNewHelper {

    /**
     * The near (directly linked) source bills of srcEntity of each bill, through the given rows of its entry,
     * keyed by bill id. Bills with no such source have no key.
     */
    public static Map<Long, List<Long>> loadNearSourceBillIds(String entity, String entryKey, Long[] billIds,
            Long[] entryIds, String srcEntity) {
        // The main table id of srcEntity; only source nodes from that table count.
        Long srcTableId = EntityMetadataCache.loadTableDefine(srcEntity, srcEntity).getTableId();
        Map<Long, List<Long>> result = new HashMap<>(billIds.length);
        for (BFRowLinkUpNode node : upNodes(entity, entryKey, billIds, entryIds)) {
            for (BFRowLinkUpNode srcNode : node.getSNodes().values()) {
                if (srcTableId.equals(srcNode.getRowId().getMainTableId())) {
                    // A bill gets a key only when one of its rows has a source in srcEntity. The
                    // contains check keeps each source bill once.
                    List<Long> srcIds = result.computeIfAbsent(node.getRowId().getBillId(), k -> new ArrayList<>());
                    if (!srcIds.contains(srcNode.getRowId().getBillId())) {
                        srcIds.add(srcNode.getRowId().getBillId());
                    }
                }
            }
        }
        return result;
    }

    /**
     * The near source row of srcEntity of each of the given rows, keyed by row id. Rows with no such source have
     * no key.
     */
    public static Map<Long, Long> loadNearSourceRowIds(String entity, String entryKey, Long[] billIds,
            Long[] entryIds, String srcEntity) {
        Long srcTableId = EntityMetadataCache.loadTableDefine(srcEntity, srcEntity).getTableId();
        // entryIds must not be null here; upNodes reads it as well.
        Map<Long, Long> result = new HashMap<>(entryIds.length);
        for (BFRowLinkUpNode node : upNodes(entity, entryKey, billIds, entryIds)) {
            for (BFRowLinkUpNode srcNode : node.getSNodes().values()) {
                if (srcTableId.equals(srcNode.getRowId().getMainTableId())) {
                    // Only direct sources are read. If a row links to several rows of srcEntity,
                    // the last one seen overwrites the others.
                    result.put(node.getRowId().getEntryId(), srcNode.getRowId().getEntryId());
                }
            }
        }
        return result;
    }

    /**
     * All source bills (near and further up) of each bill, through the given rows of its entry, keyed by bill id
     * and then by source entity. Bills with no source have no key.
     */
    public static Map<Long, Map<String, List<Long>>> loadAllSourceBillIds(String entity, String entryKey,
            Long[] billIds, Long[] entryIds) {
        Map<Long, Map<String, List<Long>>> result = new HashMap<>(billIds.length);
        for (BFRowLinkUpNode node : upNodes(entity, entryKey, billIds, entryIds)) {
            // The row's own node is not added, only its sources and their sources.
            addSources(node.getSNodes().values(), node.getRowId().getBillId(), result);
        }
        return result;
    }

    private static void addSources(Iterable<BFRowLinkUpNode> srcNodes, Long billId,
            Map<Long, Map<String, List<Long>>> result) {
        for (BFRowLinkUpNode srcNode : srcNodes) {
            // A source in a table the metadata cache does not know is not listed, but its own
            // sources still are.
            TableDefine table = EntityMetadataCache.findTableDefine(srcNode.getRowId().getMainTableId());
            if (table != null) {
                // For each bill, entities keep the order in which the depth-first walk first meets
                // them.
                List<Long> srcIds = result.computeIfAbsent(billId, k -> new LinkedHashMap<>())
                        .computeIfAbsent(table.getEntityNumber(), k -> new ArrayList<>());
                if (!srcIds.contains(srcNode.getRowId().getBillId())) {
                    srcIds.add(srcNode.getRowId().getBillId());
                }
            }
            addSources(srcNode.getSNodes().values(), billId, result);
        }
    }

    /**
     * The up nodes of the given rows of the bills' entry.
     */
    private static List<BFRowLinkUpNode> upNodes(String entity, String entryKey, Long[] billIds, Long[] entryIds) {
        // Only nodes of the given rows are kept. A null entryIds throws NullPointerException here.
        Set<Long> rows = new HashSet<>(Arrays.asList(entryIds));
        List<BFRowLinkUpNode> nodes = new ArrayList<>();
        for (BFRowLinkUpNode node : BFTrackerServiceHelper.loadLinkUpNodes(entity, entryKey, billIds)) {
            if (rows.contains(node.getRowId().getEntryId())) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * All target rows (made from the rows, and from those in turn) of each of the given rows of the bills'
     * entry, keyed by source row id and then by target entity. Rows with no target have no key.
     */
    public static Map<Long, Map<String, List<Long>>> loadAllTargetRowIds(String entity, String entryKey,
            Long[] billIds, Long[] rowIds) {
        Map<Long, Map<String, List<Long>>> result = new HashMap<>(rowIds.length);
        for (Long rowId : rowIds) {
            // Each row is traced separately, so everything found is keyed under the row it started
            // from.
            addTargets(entity, entryKey, billIds, new HashSet<>(Arrays.asList(rowId)), rowId, result, 0);
        }
        return result;
    }

    private static void addTargets(String entity, String entryKey, Long[] billIds, Set<Long> rowIds, Long srcRowId,
            Map<Long, Map<String, List<Long>>> result, int depth) {
        // Depths 0 through 16 are followed, so at most 17 link levels are walked; this bounds the
        // walk on long or circular chains.
        if (depth > 16) {
            return;
        }
        // The table of the current level's entry; a target's link rows must name it as their
        // source table.
        Long tableId = EntityMetadataCache.loadTableDefine(entity, entryKey).getTableId();
        // Every target bill of these bills is loaded and scanned, not only those linked to rowIds.
        for (Map.Entry<String, HashSet<Long>> targets : BFTrackerServiceHelper.findTargetBills(entity, billIds)
                .entrySet()) {
            String tgtEntity = targets.getKey();
            for (Long tgtId : targets.getValue()) {
                DynamicObject tgtBill = BusinessDataServiceHelper.loadSingle(tgtId, tgtEntity);
                for (IDataEntityProperty entry : tgtBill.getDataEntityType().getProperties()) {
                    if (!(entry instanceof DynamicCollectionProperty)) {
                        continue;
                    }
                    String lkKey = entry.getName() + "_lk";
                    // Rows are collected per target entry, so each entry of the target is traced
                    // separately.
                    Set<Long> tgtRows = new HashSet<>();
                    for (DynamicObject row : tgtBill.getDynamicObjectCollection(entry.getName())) {
                        if (row.getDataEntityType().getProperty(lkKey) == null) {
                            continue;
                        }
                        for (DynamicObject link : row.getDynamicObjectCollection(lkKey)) {
                            if (tableId.equals(link.getLong(lkKey + "_stableid"))
                                    && rowIds.contains(link.getLong(lkKey + "_sid"))) {
                                tgtRows.add(row.getLong("id"));
                            }
                        }
                    }
                    if (tgtRows.isEmpty()) {
                        continue;
                    }
                    // All levels are flattened under the starting row and grouped by target
                    // entity; each row id appears once.
                    List<Long> found = result.computeIfAbsent(srcRowId, k -> new HashMap<>())
                            .computeIfAbsent(tgtEntity, k -> new ArrayList<>());
                    for (Long tgtRow : tgtRows) {
                        if (!found.contains(tgtRow)) {
                            found.add(tgtRow);
                        }
                    }
                    // The next level starts from the target rows just found, in the target's own
                    // entity and entry.
                    addTargets(tgtEntity, entry.getName(), new Long[] {tgtId}, tgtRows, srcRowId, result, depth + 1);
                }
            }
        }
    }

    /**
     * Pushes whole bills of the source entity to the target entity (the default rule) and shows the result: the
     * target bill, or the list of them when there are several, or the push report when nothing was made.
     *
     * @return whether target bills were made
     */
    public static boolean pushAndShow(String sourceEntity, String targetEntity, Set<Long> billIds,
            Map<String, String> customParams, IFormView view) {
        List<ListSelectedRow> rows = new ArrayList<>(billIds.size());
        for (Long billId : billIds) {
            // Only the primary key is set, so each selected bill is pushed whole.
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(billId);
            rows.add(row);
        }
        // A null rule id leaves the choice of rule to the push.
        return pushAndShow(sourceEntity, targetEntity, null, rows, customParams, view);
    }

    /**
     * Pushes the selected rows (whole bills, or entry rows) of the source entity to the target entity by the rule
     * (the default one when null) and shows the result as {@link #pushAndShow(String, String, Set, Map, IFormView)}.
     */
    public static boolean pushAndShow(String sourceEntity, String targetEntity, String ruleId,
            List<ListSelectedRow> selectedRows, Map<String, String> customParams, IFormView view) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(sourceEntity);
        args.setTargetEntityNumber(targetEntity);
        args.setRuleId(ruleId);
        args.setHasRight(true);
        args.setSelectedRows(selectedRows);
        // This is added before customParams, so a caller's parameters are added after it.
        args.addCustomParam("bos_max_push_rows", ArApHelper.getMaxPushRows());
        if (customParams != null) {
            customParams.forEach(args::addCustomParam);
        }
        ConvertOperationResult result = ConvertServiceHelper.push(args);
        // Counts both the targets kept as cached pages and the saved target bill ids.
        int targets = result.getCachePageIds().size() + result.getTargetBillIds().size();
        // A push that succeeds but makes no target still shows the report and answers false.
        if (!result.isSuccess() || targets == 0) {
            Push.showReport(view, args, result);
            return false;
        }
        // A single target opens in its own form; several open as a list.
        if (targets == 1) {
            Push.showTargetBill(view, args, result, false);
        } else {
            Push.showMultiTargetBills(view, args, result, false);
        }
        view.sendFormAction(view);
        return true;
    }
}
