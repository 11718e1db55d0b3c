/*
 * Fills the business partner (asstact) and its type (asstacttype) on each target bill after
 * conversion, using a bill further upstream. Target bills whose bill type number is one of two
 * listed values add their sourcebillid to a set. Those ids are first resolved through the source
 * bill's own sourcebilltype and sourcebillid fields. Any ids not found there are traced through
 * the business-flow link graph. Both paths fill one map from source id to upstream ids and one map
 * from upstream id to partner, and the final loop reads both.
 */
package kd.fi.arapcommon.convert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * @Description 预付单单据转换后对财务单据业务伙伴做赋值
 */
public class ApPrePaidAsstactConvertPlugin extends AbstractConvertPlugIn {

	/**
	 * Runs in three passes over the same target entities: set recorg and collect source ids,
	 * resolve ids by fields and then by graph, then copy the partner onto each bill.
	 */
	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		// 取单据名称
		String targetBillName = this.getTgtMainType().getExtendName();
		String srcBillName = this.getSrcMainType().getExtendName();
		// 取目标单
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
		ExtendedDataEntity[] entities = entitySet.FindByEntityKey(targetBillName);
		Set<Long> apIds = new HashSet<>(8);
		for (ExtendedDataEntity entity : entities) {
			DynamicObject finArBill = entity.getDataEntity();
			// 组织
			DynamicObject org = finArBill.getDynamicObject("org");
			// 收款组织
			DynamicObject recorg = finArBill.getDynamicObject("recorg");
			// 收款组织默认任组织
			if (ObjectUtils.isEmpty(recorg) || !recorg.getBoolean("fisbankroll")) {
				// An empty recorg, or one whose fisbankroll is false, falls back to org.
				finArBill.set("recorg", org);
				recorg = org;
			}
			// Runs after the fallback, so it tests org when org was substituted. Whichever object
			// ends in recorg, the field is cleared when its fisbankroll is false. For example, an
			// org with fisbankroll false leaves recorg null.
			if(!ObjectUtils.isEmpty(recorg) && !recorg.getBoolean("fisbankroll")){
				finArBill.set("recorg", null);
			}
			Long srcId = finArBill.getLong("sourcebillid");
			String  srcBillNum = finArBill.getString("billtype.number");
			// 来源为预给
			if("arfin_other_BT_S".equals(srcBillNum) || "ar_busbill_other_BT_S".equals(srcBillNum)){
				// The set collapses duplicates, so several target bills with one source bill are
				// looked up once.
				apIds.add(srcId);
			}
		}
		// 供应商取值
		Map<Long, List<Long>> allSrcIdsMap = new HashMap<>(64);
		Map<Long, DynamicObject> assctMap = new HashMap<>(16);
		// 通过关联字段取值
		Set<Long> existApIds = selAsstBySrcIds(apIds,allSrcIdsMap,assctMap,srcBillName);

		// 原图取值
		apIds.clear();
		// 移除已取过值的Id
		for (ExtendedDataEntity entity : entities) {
			DynamicObject finArBill = entity.getDataEntity();
			Long srcId = finArBill.getLong("sourcebillid");
			String  srcBillNum = finArBill.getString("billtype.number");
			// 来源为预给
			if(!existApIds.contains(srcId) && ("arfin_other_BT_S".equals(srcBillNum) || "ar_busbill_other_BT_S".equals(srcBillNum))){
				apIds.add(srcId);
			}
		}
		//  通过关联图取值
		selAsstByBotpNodes(apIds,allSrcIdsMap,assctMap);

		for (ExtendedDataEntity entity : entities) {
			DynamicObject finArBill = entity.getDataEntity();
			Long srcId = finArBill.getLong("sourcebillid");
			// An empty map means neither path found anything, so no bill is touched.
			if(allSrcIdsMap.size() > 0 ){
				List<Long> srcIds = allSrcIdsMap.get(srcId);
				if(srcIds == null || srcIds.isEmpty()){
					continue;
				}
				// Only the first upstream id is used. For example, a list [101, 102] takes the
				// partner of bill 101.
				DynamicObject asst = assctMap.get(srcIds.get(0));
				// A missing partner leaves the bill's existing asstact and asstacttype unchanged.
				if(asst != null){
					finArBill.set("asstacttype",asst.getDynamicObjectType().getName());
					finArBill.set("asstact",asst);
				}
			}
		}
	}

	/**
	 * 通过关联字段取同源单业务单据业务伙伴
	 */
	private Set<Long>  selAsstBySrcIds(Set<Long> apIds,Map<Long, List<Long>> allSrcIdsMap,Map<Long, DynamicObject> assctMap,String srcBillName){

		// The filter keeps only source bills whose sourcebilltype is one of the six accepted
		// types. Others are left for the graph path.
		DynamicObjectCollection srcApBills = QueryServiceHelper.query(
				srcBillName,
				"id,sourcebilltype,sourcebillid",
				new QFilter[] {new QFilter("id", "in", apIds).and("sourcebilltype","in",srcTypeSet())});
		// Grouping by upstream type lets each type be loaded with a single query.
		Map<String,List<DynamicObject>> srcApMap = srcApBills.stream().collect(Collectors.groupingBy(t->t.getString("sourcebilltype")));
		Set<Long> existApIds = new HashSet<>(16);
		for (Map.Entry<String, List<DynamicObject>> entry : srcApMap.entrySet()) {
			String key = entry.getKey();
			List<DynamicObject> apBillList = entry.getValue();
			Set<Long> allSrcIds = new HashSet<>(64);
			for (DynamicObject apBill : apBillList) {
				Long apSrcId = (Long)apBill.getLong("sourcebillid");
				allSrcIds.add(apSrcId);
				Long apId = (Long)apBill.getLong("id");
				List<Long> srcList = new ArrayList<>(1);
				srcList.add(apSrcId);
				// A one-element list gives the field path the same map shape that the graph path
				// produces.
				allSrcIdsMap.put(apId, srcList);
				existApIds.add(apId);
			}
			// 每个单据按源id取业务伙伴
			selAsstactByIds(allSrcIds,key,assctMap);
		}
		return existApIds;
	}

	/**
	 * 从业务流节点上取上游
	 */
	private void  selAsstByBotpNodes(Set<Long> apIds,Map<Long, List<Long>> allSrcIdsMap,Map<Long, DynamicObject> assctMap){

		// 通过关联图取关联的上游单据
		Map<String,Map<Long,List<Long>>> srcMapByEntityNum = this.loadNearUpBillIds(this.getSrcMainType().getName(),this.srcTypeSet(),apIds.toArray(new Long[0]));
		for (Map.Entry<String, Map<Long,List<Long>>> entry : srcMapByEntityNum.entrySet()) {
			String key = entry.getKey();
			Map<Long,List<Long>> srcBillIdsMap = entry.getValue();
			// Merges the graph results into the shared map. Any later entry for the same source id
			// replaces an earlier one.
			allSrcIdsMap.putAll(srcBillIdsMap);
			// 取源单据Id
			Set<Long> allSrcIds = new HashSet<>(64);
			for (Map.Entry<Long, List<Long>> srcEntry : srcBillIdsMap.entrySet()) {
				allSrcIds.addAll(srcEntry.getValue());
			}
			// 每个单据按源id取业务伙伴
			selAsstactByIds(allSrcIds,key,assctMap);
		}
	}
	/**
	 * 取业务伙伴
	 */
	private void  selAsstactByIds(Set<Long> allSrcIds,String key,Map<Long, DynamicObject> assctMap){
		// Each case loads the given ids of one entity type and keys the partner by bill id. A type
		// not listed adds nothing.
		QFilter[] filters = new QFilter[] {new QFilter("id", "in", allSrcIds)};
		DynamicObject[] srcBills = null;
		switch (key) {
			// pm
			case "pm_purorderbill":
				srcBills = BusinessDataServiceHelper.load(key,
						"id,invoicesupplier",
						filters);
				assctMap.putAll(Arrays.stream(srcBills).collect(Collectors.toMap(
						t->t.getLong("id"),
						t->t.getDynamicObject("invoicesupplier"))));
				break;
			case "im_purinbill":
				// Takes the invoicesupplier of the first billentry row only.
				srcBills = BusinessDataServiceHelper.load(key,
						"billentry.invoicesupplier",
						filters);
				assctMap.putAll(Arrays.stream(srcBills).collect(Collectors.toMap(
						t->t.getLong("id"),
						t-> t.getDynamicObjectCollection("billentry").get(0).getDynamicObject("invoicesupplier"))));
				break;
			case "sm_salorder":
				// Sales orders and delivery notices both read settlecustomer from the header.
				srcBills = BusinessDataServiceHelper.load(key,
						"settlecustomer",
						filters);
				assctMap.putAll(Arrays.stream(srcBills).collect(Collectors.toMap(
						t->t.getLong("id"),
						t->t.getDynamicObject("settlecustomer"))));
				break;
			case "sm_delivernotice":
				srcBills = BusinessDataServiceHelper.load(key,
						"settlecustomer",
						filters);
				assctMap.putAll(Arrays.stream(srcBills).collect(Collectors.toMap(
						t->t.getLong("id"),
						t->t.getDynamicObject("settlecustomer"))));
				break;
			case "im_saloutbill":
				// Takes the settlecustomer of the first billentry row only.
				srcBills = BusinessDataServiceHelper.load(key,
						"billentry.settlecustomer",
						filters);
				assctMap.putAll(Arrays.stream(srcBills).collect(Collectors.toMap(
						t->t.getLong("id"),
						t->t.getDynamicObjectCollection("billentry").get(0).getDynamicObject("settlecustomer"))));
				break;
			// Expense bills hold no partner here. Their bizbillentity and bizbillid point to a
			// business bill, whose partner is loaded and filed back under the expense bill id. For
			// example, expense bill 7 with bizbillid 55 of type sm_salorder stores the partner of
			// 55 under key 7.
			case "msbd_expensebill":
				DynamicObjectCollection expenseBills =
						QueryServiceHelper.query("msbd_expensebill",	"id,bizbillentity,bizbillid", filters);
				Map<Long,Long> src2exBillIdMap = new HashMap<>(16);
				Map<String,Set<Long>> srcBillIdMap = new HashMap<>(16);
				for (DynamicObject bill : expenseBills) {
					Long srcBillId = (Long)bill.getLong("bizbillid");
					// When two expense bills share one bizbillid, the later one overwrites the
					// earlier one in this reverse map.
					src2exBillIdMap.put(srcBillId,(Long)bill.getLong("id"));
					String srcType = bill.getString("bizbillentity");
					Set<Long> srcBillIds = srcBillIdMap.get(srcType);
					if(srcBillIds == null){
						srcBillIds = new HashSet<>(16);
						srcBillIds.add(srcBillId);
						srcBillIdMap.put(srcType, srcBillIds);
					} else {
						srcBillIds.add(srcBillId);
					}
				}
				Map<Long, DynamicObject> srcAsstMap = new HashMap<>(16);
				for (Map.Entry<String,Set<Long>> entrySet : srcBillIdMap.entrySet()) {
					// 取源单业务伙伴
					selAsstactByIds(entrySet.getValue(),entrySet.getKey(),srcAsstMap);
				}
				for (Map.Entry<Long, DynamicObject> entrySet : srcAsstMap.entrySet()) {
					Long srcBillId = entrySet.getKey();
					Long exBillId = src2exBillIdMap.get(srcBillId);
					// 没有源单的费用单
					if(exBillId == null){
						continue;
					}
					assctMap.put(exBillId, entrySet.getValue());
				}
				break;
		}
	}

	/**
	 * Builds a new set on each call. It holds the upstream types accepted by both lookup paths.
	 */
	private Set<String> srcTypeSet(){
		Set<String> srcTypeSet = new HashSet<>(8);
		srcTypeSet.add("pm_purorderbill");
		srcTypeSet.add("im_purinbill");
		srcTypeSet.add("sm_salorder");
		srcTypeSet.add("sm_delivernotice");
		srcTypeSet.add("im_saloutbill");
		srcTypeSet.add("msbd_expensebill");
		return srcTypeSet;
	}

	/**
	 * 按指定单据的内码查找目标上游单据内码
	 *
	 * @param entityNumber    源单实体
	 * @param upEntityNumbers 要检索的上游单据实体编号列表
	 * @param ids             单据内码
	 */
	public Map<String, Map<Long, List<Long>>> loadNearUpBillIds(String entityNumber, Set<String> upEntityNumbers, Long[] ids) {
		// Returns, per upstream entity number, a map from each given bill id to the upstream bill
		// ids found in the link graph.
		Map<String, Map<Long, List<Long>>> resultMap = new HashMap<>(ids.length);
		Map<Long, List<Long>> resultSrcMap = new HashMap<>(ids.length);
		Map<Long, String> upTableMap = new HashMap<>(8);
		for (String upEntityNumber : upEntityNumbers) {
			// Maps each upstream type's table id back to its entity number, so graph nodes can be
			// recognised by their main table id.
			TableDefine tableDefine = EntityMetadataCache.loadTableDefine(upEntityNumber, upEntityNumber);
			Long upTableId = tableDefine.getTableId();
			upTableMap.put(upTableId, upEntityNumber);
		}
		// With no link nodes at all, an empty map is returned and the caller adds nothing.
		List<BFRowLinkUpNode> bfRowLinkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes(entityNumber, "", ids);
		if (bfRowLinkUpNodes == null || bfRowLinkUpNodes.size() < 1)
			return resultMap;
		for (Long id : ids) {
			// Keeps only the link nodes that belong to the current bill id.
			List<BFRowLinkUpNode> nodes = bfRowLinkUpNodes.stream()
					.filter(bfRowLinkUpNode -> bfRowLinkUpNode.getRowId().getBillId().compareTo(id) == 0)
					.collect(Collectors.toList());
			List<Long> srcPks = new ArrayList<>(10);
			String upKey = "";
			for (BFRowLinkUpNode node : nodes) {
				// 向上溯源, 源头单据可能存在多条
				Map<String, List<BFRowLinkUpNode>> sourceNodesMap = findSourceNodes(node, upTableMap,id);
				for (Map.Entry<String, List<BFRowLinkUpNode>> entry : sourceNodesMap.entrySet()) {
					List<BFRowLinkUpNode> sourceNodes = entry.getValue();
					// upKey keeps the key of the last entry visited, and the id's whole list is
					// filed under that key.
					upKey = entry.getKey();
					List<Long> pkList = sourceNodes.stream().map(srcNode -> srcNode.getRowId().getBillId()).collect(Collectors.toList());
					srcPks.addAll(pkList);
				}
			}
			// 查询结果集小于1 则不进行put
			if(!srcPks.isEmpty()) {
				resultSrcMap.put(id, srcPks);
				resultMap.put(upKey, resultSrcMap);
			}
		}
		return resultMap;
	}

	/**
	 * Walks up the link tree and stops at the first node on each branch whose main table is one of
	 * the upstream types and whose bill is not the starting bill.
	 */
	private Map<String, List<BFRowLinkUpNode>> findSourceNodes(BFRowLinkUpNode node, Map<Long, String> upTableMap,Long id) {
		Map<String, List<BFRowLinkUpNode>> bFRowLinkUpNodeMap = new HashMap<>(8);
		List<BFRowLinkUpNode> nodes = new ArrayList<>(10);
		Set<Long> upTableIds = upTableMap.keySet();
		Long mainTableId = node.getRowId().getMainTableId();
		// The bill-id check keeps the starting bill's own node from counting as its source.
		if (upTableIds.contains(mainTableId) && node.getRowId().getBillId().compareTo(id) != 0) {
			nodes.add(node);
			final String entityNumber = upTableMap.get(mainTableId);
			bFRowLinkUpNodeMap.put(entityNumber,nodes);
		} else {
			for (BFRowLinkUpNode sNode : node.getSNodes().values()) {
				// Results from sibling branches are merged. A second branch reaching the same
				// entity type replaces the first branch's list.
				bFRowLinkUpNodeMap.putAll(findSourceNodes(sNode, upTableMap,id));
			}
		}
		return bFRowLinkUpNodeMap;
	}

}
