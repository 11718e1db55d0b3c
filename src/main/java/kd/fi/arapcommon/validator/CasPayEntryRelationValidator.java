/*
 * Checks that payment bills traced back to a financial receivable or payable bill also carry
 * entry-level links to that bill type. Bills whose own source bill type is one of three excluded
 * types are skipped. validate collects the remaining bill ids and their entry ids, loads link-up
 * nodes for all of them in one call, and uses the recursive findSourceNodes to classify each bill
 * as receivable-rooted or payable-rooted. It then loads source relations for all classified bills
 * at once. Each classified bill whose relations lack the matching type gets an error message keyed
 * by its payment bill id.
 */
package kd.fi.arapcommon.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.arapcommon.excecontrol.IOthersExecCtrlService;
import kd.fi.arapcommon.helper.BOTPNewHelper;

/**
 * 付款单与源头财务应付单/应收单 明细之间的关系校验
 * 来源单据类型为财务应付单、财务应收单、付款单的付款单不需要校验
 */
public class CasPayEntryRelationValidator implements IOthersExecCtrlService {

    /**
     * 准备字段集合
     */
    @Override
    public Set<String> preparePropertys() {
        // Declares the fields validate reads: the source bill type used to skip bills, and the
        // entry ids passed to the relation lookup.
        Set<String> selectors = new HashSet<>(8);
        selectors.add("sourcebilltype");
        selectors.add("entry.id");
        return selectors;
    }

    /**
     * 集中取数校验
     *
     * @param payBills 付款单
     * @return 结果集合
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] payBills) {
        Map<Long, String> result = new HashMap<>(payBills.length);
        Map<Long, Set<Long>> payBillIdToEntryIdMap = new HashMap<>(payBills.length);
        Set<Long> needValidateBillPks = new HashSet<>(payBills.length);
        for (DynamicObject payBill : payBills) {
            String sourcebilltype = payBill.getString("sourcebilltype");
            // Bills whose direct source is one of these three types never enter
            // needValidateBillPks, so they can never receive a message.
            if ("ap_finapbill".equals(sourcebilltype) ||
                    "ar_finarbill".equals(sourcebilltype) ||
                    "cas_paybill".equals(sourcebilltype)) {
                continue;
            }
            // The id set and the id-to-entries map are filled together, so any bill later
            // classified always finds its entry id set in the map.
            long payBillId = payBill.getLong("id");
            needValidateBillPks.add(payBillId);
            DynamicObjectCollection entrys = payBill.getDynamicObjectCollection("entry");
            // Collected into a set, so repeated entry ids appear only once.
            Set<Long> entryIds = entrys.stream()
                    .map(e -> e.getLong("id"))
                    .collect(Collectors.toSet());
            payBillIdToEntryIdMap.put(payBillId, entryIds);
        }
        // When every bill was skipped, no tracker call is made and the empty result is returned.
        if (needValidateBillPks.size() > 0) {
            // One call loads link-up nodes for every candidate bill; the loop below picks each
            // bill's nodes out of this list by bill id instead of calling again.
            List<BFRowLinkUpNode> linkUpNodeList = BFTrackerServiceHelper.loadLinkUpNodes("cas_paybill", needValidateBillPks.toArray(new Long[0]), OperateOption.create());
            // 需要按照源头类型分类进行校验
            Set<Long> srcArBillIdSet = new HashSet<>(needValidateBillPks.size());
            Set<Long> srcApBillIdSet = new HashSet<>(needValidateBillPks.size());
            // Union of the receivable and payable sets; only bills in it take part in the relation
            // lookup.
            Set<Long> srcApOrArBillIdSet = new HashSet<>(needValidateBillPks.size());
            if (!linkUpNodeList.isEmpty()) {
                // The receivable and payable main table ids are where findSourceNodes stops
                // walking upward, and they also decide which set a bill joins.
                TableDefine arTableDefine = EntityMetadataCache.loadTableDefine("ar_finarbill", "ar_finarbill");
                Long arTableId = arTableDefine.getTableId();
                TableDefine apTableDefine = EntityMetadataCache.loadTableDefine("ap_finapbill", "ap_finapbill");
                Long apTableId = apTableDefine.getTableId();

                // The full node list is filtered once per bill, so the cost grows with bills times
                // nodes.
                for (Long payId : needValidateBillPks) {
                    // 获取当前付款单的上游关联节点
                    List<BFRowLinkUpNode> nodes = linkUpNodeList.stream().filter(bfRowLinkUpNode -> bfRowLinkUpNode.getRowId().getBillId().compareTo(payId) == 0).collect(Collectors.toList());
                    // 查找源头应收应付节点
                    List<BFRowLinkUpNode> arOrApsrcNodes = new ArrayList<>(10);
                    for (BFRowLinkUpNode node : nodes) {
                        // Each upstream path contributes the receivable or payable rows it
                        // reaches, so a bill linked through several rows can gather several root
                        // nodes.
                        List<BFRowLinkUpNode> sourceNodes = findSourceNodes(node, arTableId, apTableId, payId);
                        arOrApsrcNodes.addAll(sourceNodes);
                    }
                    // 以第一个源头节点的类型确定源头单据类型
                    if (!arOrApsrcNodes.isEmpty()) {
                        // findSourceNodes only returns nodes on the receivable or payable table,
                        // so the first node always matches one branch below. When a bill reaches
                        // both kinds, the node collected first decides. A bill that reaches
                        // neither gets no message at all.
                        Long tableId = arOrApsrcNodes.get(0).getRowId().getMainTableId();
                        if (arTableId.compareTo(tableId) == 0) {
                            srcArBillIdSet.add(payId);
                            srcApOrArBillIdSet.add(payId);
                        } else if (apTableId.compareTo(tableId) == 0) {
                            srcApBillIdSet.add(payId);
                            srcApOrArBillIdSet.add(payId);
                        }
                    }
                }
            }
            // If no bill was classified, the relation lookup is skipped and the result stays
            // empty.
            if (!srcApOrArBillIdSet.isEmpty()) {
                // 获取所有付款单对应的源头关联关系
                Set<Long> srcApOrArEntryIds = new HashSet<>(srcApOrArBillIdSet.size());
                for (Long payBillId : srcApOrArBillIdSet) {
                    srcApOrArEntryIds.addAll(payBillIdToEntryIdMap.get(payBillId));
                }
                // One lookup covers all classified bills and their entries. As used below, the
                // result maps each payment bill id to source entity names, each with a list of
                // ids.
                Map<Long, Map<String, List<Long>>> entryRelationMap = BOTPNewHelper.loadAllSourceBillIds("cas_paybill",
                        "entry", srcApOrArBillIdSet.toArray(new Long[0]), srcApOrArEntryIds.toArray(new Long[0]));

                for (Long srcApBillId : srcApBillIdSet) {
                    Map<String, List<Long>> entryRelation4SrcApBillId = entryRelationMap.get(srcApBillId);
                    // A payable-rooted bill missing from the map has no entry relations at all, so
                    // it fails with the payable message.
                    if (entryRelation4SrcApBillId == null) {
                        result.put(srcApBillId, ResManager.loadKDString("提交失败，付款单与上游财务应付单不存在明细行关联关系，请检查后重试。", "CasPayEntryRelationValidator_1", "fi-arapcommon", new Object[0]));
                        continue;
                    }
                    // A bill that is present but has no list under the payable entity name fails
                    // too; any non-null list passes.
                    List<Long> relationentryids = entryRelation4SrcApBillId.get("ap_finapbill");
                    if (relationentryids == null) {
                        result.put(srcApBillId, ResManager.loadKDString("提交失败，付款单与上游财务应付单不存在明细行关联关系，请检查后重试。", "CasPayEntryRelationValidator_1", "fi-arapcommon", new Object[0]));
                    }
                }

                // Same two-step check for receivable-rooted bills, using the receivable entity
                // name and message.
                for (Long srcArBillId : srcArBillIdSet) {
                    Map<String, List<Long>> entryRelation4SrcArBillId = entryRelationMap.get(srcArBillId);
                    if (entryRelation4SrcArBillId == null) {
                        result.put(srcArBillId, ResManager.loadKDString("提交失败，付款单与上游财务应收单不存在明细行关联关系，请检查后重试。", "CasPayEntryRelationValidator_2", "fi-arapcommon", new Object[0]));
                        continue;
                    }
                    List<Long> relationentryids = entryRelation4SrcArBillId.get("ar_finarbill");
                    if (relationentryids == null) {
                        result.put(srcArBillId, ResManager.loadKDString("提交失败，付款单与上游财务应收单不存在明细行关联关系，请检查后重试。", "CasPayEntryRelationValidator_2", "fi-arapcommon", new Object[0]));
                    }
                }
            }

        }
        // Keys are payment bill ids; bills that passed or were skipped are absent.
        return result;
    }

    // 查询关联的源头单据行节点
    private static List<BFRowLinkUpNode> findSourceNodes(BFRowLinkUpNode node, Long arTableId, Long apTableId, Long payBillId) {
        // Walks upward from a node. A node on the receivable or payable table that belongs to
        // another bill is kept as a root; any other node is expanded through its source nodes. A
        // branch that ends without reaching such a node adds nothing.
        List<BFRowLinkUpNode> nodes = new ArrayList<>(10);
        Long mainTableId = node.getRowId().getMainTableId();
        // && binds tighter than ||, so a node is expanded when it is on neither table, or when its
        // bill id equals the payment bill id. A node of the payment bill itself is therefore never
        // returned.
        if (mainTableId.compareTo(arTableId) != 0 && mainTableId.compareTo(apTableId) != 0
                || node.getRowId().getBillId().compareTo(payBillId) == 0) {
            Iterator<BFRowLinkUpNode> iterator = node.getSNodes().values().iterator();
            while (iterator.hasNext()) {
                BFRowLinkUpNode sNode = iterator.next();
                nodes.addAll(findSourceNodes(sNode, arTableId, apTableId, payBillId));
            }
        } else {
            nodes.add(node);
        }
        return nodes;
    }
}
