/*
 * Adapts the inherited dimension-matching settlement flow to a main bill whose detail rows are in
 * "entry" and whose settled amount is "e_settledamt", with cas_paybill rows and ap_paidbill bills
 * on the other side. prepareAsstParam loads every referenced bill in one query per entity into the
 * inherited asstBillMap and asstBillEntryMap. prepareAsstSameDimensionParam reads those maps
 * without null checks, so the load must run first. It gathers settlement record entries for each
 * main-bill detail row and groups them by a concatenated dimension string. buildAsstParam turns
 * one record entry into a parameter map, and isMainBillLegal rejects main bills flagged
 * istransfer.
 */
package kd.fi.arapcommon.service.settle.callscmc.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.service.settle.SettleVersionServiceHelper;
import kd.fi.arapcommon.service.settle.callscmc.AbstractDimensionService;
import kd.fi.arapcommon.vo.CallSCMCParam;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;

public class ArPayCallOrderConServiceImpl extends AbstractDimensionService {

	@Override
	public void initParam(CallSCMCParam callSCMCParam) {
		// Runs the parent setup first, then sets the entry collection and settled-amount field
		// names that the shared logic and the methods below read.
		super.initParam(callSCMCParam);
		super.entryName = "entry";
		super.eSettleAmtName = "e_settledamt";
	}

	/**
	 * 获取记录单分录跟应付、付款单分录相同维度的分组Map(明细行id->(相同维度->结算记录分录))
	 * 付款单行的维度：e_paymenttype.biztype + billstatus + e_corebilltype + sourcebilltype + e_corebillid + e_corebillentryid
	 * 付款单的维度：paymenttype.biztype + billstatus + e_corebilltype
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Map<Long,Map<String, List<SettleRecordEntryVO>>> prepareAsstSameDimensionParam() {
		// 根据第一张主单判断是否使用新版本结算
		DynamicObject mainBill = mainBillMap.entrySet().iterator().next().getValue();
		// Only the first main bill in iteration order decides the version, and every main bill is
		// then handled on that one branch. An empty mainBillMap makes the next() call above throw
		// NoSuchElementException.
		boolean isNewSettle = !SettleVersionServiceHelper.isOldVersion(mainBill);
		// The result maps a detail entry id to a dimension string, and each dimension string to
		// the record entries that share it.
		Map<Long,Map<String,List<SettleRecordEntryVO>>> settleEntryIdToAsstSameDimensionMap = new HashMap<>(64);
		if(isNewSettle) {
			logger.info("ArPayCallOrderConServiceImpl.prepareAsstSameDimensionParam use new settle");
			// 收集明细行id和结算维度的映射关系，收集的数据为了后续匹配结算登记使用
			Map<Long,Map<Long,Long>> mainIdToDetailEntryIdToSplitDimension = new HashMap<>(8);
			// 按结算维度分组计划行id，收集的数据为了后续匹配结算登记使用
			Map<Long,Map<Long,List<Long>>> mainIdToSplitDimensionIdToPlanEntryIds = new HashMap<>(8);
			// 按主单收集结算维度和计划行
			for(Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
				// This first pass builds per-bill lookups so the second pass can find the plan
				// rows that share a detail row's split dimension.
				Long mainBillId = mainBillSet.getKey();
				DynamicObject mainBill2 = mainBillSet.getValue();
				// 记录明细行id和结算维度映射关系
				DynamicObjectCollection detailEntries = mainBill2.getDynamicObjectCollection(entryName);
				Map<Long,Long> detailEntryIdToSplitDimension = new HashMap<>(detailEntries.size());
				for(DynamicObject detailEntry : detailEntries) {
					detailEntryIdToSplitDimension.put(detailEntry.getLong("id"), detailEntry.getLong("e_splitdimensionid"));
				}
				mainIdToDetailEntryIdToSplitDimension.put(mainBillId, detailEntryIdToSplitDimension);
				// 记录结算维度和计划行映射关系
				DynamicObjectCollection planEntries = mainBill2.getDynamicObjectCollection("planentity");
				Map<Long,List<Long>> splitDimensionIdToPlanEntryIds = new HashMap<>(8);
				for(DynamicObject planEntry : planEntries) {
					long planEntryId = planEntry.getLong("id");
					long splitDimensionId = planEntry.getLong("p_splitdimensionid");
					// Groups plan row ids by p_splitdimensionid. For example, plan rows 11 and 12
					// that both have dimension 7 give 7 -> [11, 12]. The put runs on every row,
					// but it only adds something when the list is new.
					List<Long> planEntryIds = splitDimensionIdToPlanEntryIds.get(splitDimensionId);
					if(planEntryIds == null) {
						planEntryIds = new ArrayList<>(1);
						planEntryIds.add(planEntryId);
					} else {
						planEntryIds.add(planEntryId);
					}
					splitDimensionIdToPlanEntryIds.put(splitDimensionId, planEntryIds);
				}
				mainIdToSplitDimensionIdToPlanEntryIds.put(mainBillId, splitDimensionIdToPlanEntryIds);
			}
			// 收集结算维度相同的结算登记
			for(Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
				Long mainBillId = mainBillSet.getKey();
				DynamicObject mainBill2 = mainBillSet.getValue();
				DynamicObjectCollection detailEntries = mainBill2.getDynamicObjectCollection(entryName);
				for(DynamicObject detailEntry : detailEntries) {
					long detailEntryId = detailEntry.getLong("id");
					List<SettleRecordEntryVO> recordEntryS = new ArrayList<>(8);
					// When the setting is 1, records are looked up by the detail row id itself.
					// Any other value collects the records of plan rows instead.
					if(1 == scheme.getSettleEntryParam()) {
						List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(detailEntryId);
						if(settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
							recordEntryS.addAll(settleRecordsMap.get(detailEntryId));// 该明细行id下的所有结算登记记录
						}
					} else {
						Map<Long,Long> detailEntryIdToSplitDimension = mainIdToDetailEntryIdToSplitDimension.get(mainBillId);
						Map<Long,List<Long>> splitDimensionIdToPlanEntryIds = mainIdToSplitDimensionIdToPlanEntryIds.get(mainBillId);
						// Keeps only the plan rows whose split dimension equals the detail row's.
						// For example, detail 100 with dimension 7 and the map 7 -> [11, 12]
						// collects the records of plan rows 11 and 12. A detail row with no
						// matching plan row is skipped and gets no key in the result map.
						List<Long> planEntryIds = splitDimensionIdToPlanEntryIds.get(detailEntryIdToSplitDimension.get(detailEntryId));
						if(planEntryIds == null) {
							continue;
						}
						for(Long planEntryId : planEntryIds) {
							List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(planEntryId);
							if(settleRecordEntryVOS!=null &&settleRecordEntryVOS.size()>0){
								recordEntryS.addAll(settleRecordsMap.get(planEntryId));
							}
						}
					}
					// 按相同维度对结算登记分组
					Map<String, List<SettleRecordEntryVO>> sameDimensionMap = settleEntryIdToAsstSameDimensionMap.getOrDefault(detailEntryId, new HashMap<>(64));
					// getOrDefault keeps any groups already stored for this detail id, so a
					// repeated detail id adds to the same map instead of replacing it.
					for(SettleRecordEntryVO recordEntry : recordEntryS) {
						String asstBillEntity = recordEntry.getBillEntity();// 单据标识

						// Both lookups rely on prepareAsstParam. If a record entry's bill or entry
						// row was not loaded, the value is null and the getString calls below
						// fail.
						DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());//单据
						DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());//单据分录

						String billStatus = asstBill.getString("billstatus");//单据状态
						String eCoreBillType = asstEntry.getString("e_corebilltype");

						String dimension = null;
						// For cas_paybill rows the key joins biz type, bill status, core bill
						// type, source bill type, core bill id and core entry id with no
						// separator. For ap_paidbill it joins only biz type, bill status and core
						// bill type; for example, "a", "b" and "c" give "abc".
						if("cas_paybill".equals(asstBillEntity)) {
							// 付款单的行
							String bizType = asstEntry.getString("e_paymenttype.biztype");
							String sourceBillType = asstBill.getString("sourcebilltype");
							long eCoreBillId = asstEntry.getLong("e_corebillid");
							long eCoreBillEntryId = asstEntry.getLong("e_corebillentryid");
							dimension = bizType + billStatus + eCoreBillType + sourceBillType + eCoreBillId
									+ eCoreBillEntryId;
						} else if("ap_paidbill".equals(asstBillEntity)) {
							// 付款单
							String bizType = asstBill.getString("paymenttype.biztype");
							dimension = bizType + billStatus + eCoreBillType;
						}

						// Record entries of any other entity get no dimension and are left out of
						// every group.
						if(dimension == null) {
							continue;
						}
						// Appends to the existing list for this dimension, or starts a new one, so
						// entries with equal keys end up in one list.
						List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension, new ArrayList<>(64));
						sameDimensionEntrys.add(recordEntry);
						sameDimensionMap.put(dimension, sameDimensionEntrys);
					}
					// 收集完毕，放入明细行分组Map中
					settleEntryIdToAsstSameDimensionMap.put(detailEntryId, sameDimensionMap);
				}
			}
		} else {
			// In the old version, the plan-row mode does not filter by split dimension. Every plan
			// row of the bill counts for every one of its detail rows, so each detail row of a
			// bill collects the same record entries.
			for(Map.Entry<Long, DynamicObject> mainBillSet : mainBillMap.entrySet()) {
				DynamicObject mainBill2 = mainBillSet.getValue();
				DynamicObjectCollection detailEntries = mainBill2.getDynamicObjectCollection(entryName);
				DynamicObjectCollection planEntries = mainBill2.getDynamicObjectCollection("planentity");
				List<Long> planEntryIds = new ArrayList<>(planEntries.size());
				for(DynamicObject planEntry : planEntries) {
					planEntryIds.add(planEntry.getLong("id"));
				}
				for(DynamicObject detailEntry : detailEntries) {
					long detailEntryId = detailEntry.getLong("id");
					List<SettleRecordEntryVO> recordEntryS = new ArrayList<>(8);
					if(1 == scheme.getSettleEntryParam()) {
						List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(detailEntryId);
						if(settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
							recordEntryS.addAll(settleRecordsMap.get(detailEntryId));// 该明细行id下的所有结算登记记录
						}
					} else {
						for(Long planEntryId : planEntryIds) {
							List<SettleRecordEntryVO> settleRecordEntryVOS = settleRecordsMap.get(planEntryId);
							if(settleRecordEntryVOS != null && settleRecordEntryVOS.size() > 0) {
								recordEntryS.addAll(settleRecordsMap.get(planEntryId));
							}
						}
					}
					// 按相同维度对结算登记分组
					Map<String, List<SettleRecordEntryVO>> sameDimensionMap = settleEntryIdToAsstSameDimensionMap.getOrDefault(detailEntryId, new HashMap<>(64));
					// The grouping here matches the new-version branch: the same key rules apply
					// and other entities are skipped in the same way.
					for(SettleRecordEntryVO recordEntry : recordEntryS) {
						String asstBillEntity = recordEntry.getBillEntity();// 单据标识

						DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());//单据
						DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());//单据分录

						String billStatus = asstBill.getString("billstatus");//单据状态
						String eCoreBillType = asstEntry.getString("e_corebilltype");

						String dimension = null;
						if("cas_paybill".equals(asstBillEntity)) {
							// 付款单的行
							String bizType = asstEntry.getString("e_paymenttype.biztype");
							String sourceBillType = asstBill.getString("sourcebilltype");
							long eCoreBillId = asstEntry.getLong("e_corebillid");
							long eCoreBillEntryId = asstEntry.getLong("e_corebillentryid");
							dimension = bizType + billStatus + eCoreBillType + sourceBillType + eCoreBillId
									+ eCoreBillEntryId;
						} else if("ap_paidbill".equals(asstBillEntity)) {
							// 付款单
							String bizType = asstBill.getString("paymenttype.biztype");
							dimension = bizType + billStatus + eCoreBillType;
						}

						if(dimension == null) {
							continue;
						}
						List<SettleRecordEntryVO> sameDimensionEntrys = sameDimensionMap.getOrDefault(dimension, new ArrayList<>(64));
						sameDimensionEntrys.add(recordEntry);
						sameDimensionMap.put(dimension, sameDimensionEntrys);
					}
					// 收集完毕，放入明细行分组Map中
					settleEntryIdToAsstSameDimensionMap.put(detailEntryId, sameDimensionMap);
				}
			}
		}
		return settleEntryIdToAsstSameDimensionMap;
	}

	/**
	 * 构建应付、付款单参数
	 */
	@Override
	protected Map<String, Object> buildAsstParam(BigDecimal disposeAmt, SettleRecordEntryVO recordEntry) {
		Map<String, Object> asstParamMap = new HashMap<>(16);
		// Uses the same maps as the grouping. For cas_paybill rows, the map gets the disposed
		// amount, the entry's biz type and the core bill type, id and entry id. For any other
		// entity, only the header biz type is set and disposeAmt is not added.
		DynamicObject asstBill = asstBillMap.get(recordEntry.getBillId());
		DynamicObject asstEntry = asstBillEntryMap.get(recordEntry.getBillEntryId());
		if("cas_paybill".equals(recordEntry.getBillEntity())){
			// 付款单的行
			asstParamMap.put("amount", disposeAmt);
			asstParamMap.put("bizType", asstEntry.getString("e_paymenttype.biztype"));
			asstParamMap.put("recMainBillEntity", asstEntry.getString("e_corebilltype"));
			asstParamMap.put("recMainBillID", asstEntry.getLong("e_corebillid"));
			asstParamMap.put("recMainBillEntryID", asstEntry.getLong("e_corebillentryid"));
		} else {// 付款单
			asstParamMap.put("bizType", asstBill.getString("paymenttype.biztype"));
		}
		return asstParamMap;
	}

	/**
	 * 加载后续需要的应付和付款单数据信息，而不是在执行过程中一次请求，再一次数据库
	 * 而是一次加载所有参与的应付和付款单
	 */
	protected void prepareAsstParam(List<SettleRecordVO> settleRecords) {
		// Splits bill ids by entity. ap_paidbill ids go to one list, and every other entity, not
		// only cas_paybill, goes to the cas_paybill list. An id is added once for each record
		// entry that refers to it.
		List<Long> asstCasPayIds = new ArrayList<>(64);
		List<Long> asstPaidIds = new ArrayList<>(64);
		for(SettleRecordVO settleRecord : settleRecords) {
			List<SettleRecordEntryVO> recordEntrys = settleRecord.getEntrys();
			for(SettleRecordEntryVO recordEntry : recordEntrys) {
				if("ap_paidbill".equals(recordEntry.getBillEntity())){
					asstPaidIds.add(recordEntry.getBillId());
				} else {
					asstCasPayIds.add(recordEntry.getBillId());
				}
			}
		}

		if(!asstCasPayIds.isEmpty()) {
			// Selects the header and entry fields that the cas_paybill dimension and
			// buildAsstParam read later.
			String selectors = "entry.id,paymenttype,billstatus,sourcebilltype,e_corebilltype,e_corebillid,e_corebillentryid,e_paymenttype";
			DynamicObject[] asstBills = BusinessDataServiceHelper.load("cas_paybill", selectors, new QFilter[] {
					new QFilter("id", "in", asstCasPayIds)
			});

			for(DynamicObject asstBill : asstBills) {
				// Bills and entry rows of both entities share the same two maps, keyed by id. The
				// ap_paidbill load runs second, so if ids are equal its objects replace the
				// earlier ones.
				asstBillMap.put(asstBill.getLong("id"), asstBill);
				DynamicObjectCollection entry = asstBill.getDynamicObjectCollection("entry");
				for (DynamicObject detail : entry) {
					asstBillEntryMap.put(detail.getLong("id"), detail);
				}
			}
		}

		if(!asstPaidIds.isEmpty()) {
			// Selects fewer fields than the cas_paybill load, since the ap_paidbill dimension only
			// reads biz type, bill status and core bill type.
			String selectors = "entry.id,paymenttype,billstatus,e_corebilltype";
			DynamicObject[] asstBills = BusinessDataServiceHelper.load("ap_paidbill", selectors, new QFilter[] {
					new QFilter("id", "in", asstPaidIds)
			});

			for(DynamicObject asstBill : asstBills) {
				asstBillMap.put(asstBill.getLong("id"), asstBill);
				DynamicObjectCollection entry = asstBill.getDynamicObjectCollection("entry");
				for (DynamicObject detail : entry) {
					asstBillEntryMap.put(detail.getLong("id"), detail);
				}
			}
		}
	}

	/**
	 * Returns true only when istransfer is false, so main bills marked as transferred are excluded
	 * from settlement.
	 */
	@Override
	protected boolean isMainBillLegal(DynamicObject mainBill) {
		// 结算单要排除“已转款项”的
		return !mainBill.getBoolean("istransfer");
	}

}
