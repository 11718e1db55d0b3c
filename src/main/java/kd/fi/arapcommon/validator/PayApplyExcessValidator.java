/*
 * Checks payment apply bills whose source is a financial payable or receivable bill, and flags
 * those whose approved amounts would exceed the source bill's total or one of its row amounts.
 * validate reads two exec-control switches, keeps only bills sourced from those financial bill
 * types, and runs one pass for payables and one for receivables. Each pass loads the source bills
 * and their downstream apply rows, then sums the amounts of the bills being validated with those
 * of already stored apply rows. Totals over the limit go to showErrorMessage, which adds at most
 * one message per bill.
 */
package kd.fi.arapcommon.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.excecontrol.AbstractExecControlValidator;
import kd.fi.arapcommon.helper.BOTPNewHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.util.EmptyUtils;

/**
 * 付款申请单超额付款校验：按上游财务应收/应付单汇总付款申请单核准金额，超过单据（或分录）金额时提示
*/
public class PayApplyExcessValidator extends AbstractExecControlValidator{
	/**
	 * Exec-control numbers that switch on the bill-level and the row-level checks; the two flags
	 * below are set from them by initValidateLevel.
	 */
	private static final Log logger = LogFactory.getLog(PayApplyExcessValidator.class);
	private static final String validateBillBillNo = "SZJK-PRE-0064";
	private static final String validateEntryBillNo = "SZJK-PRE-0019";
	private boolean isValidateBill = false;
	private boolean isValidateEntry = false;
	
	/**
	 * Properties loaded onto each apply bill: the source bill type, each row's approved amount and
	 * sequence, and the link rows that give the source bill ID and source row ID.
	 */
	@Override
	public Set<String> preparePropertys() {
        Set<String> selector = new HashSet<>(64);
		selector.add("sourcebilltype");
		selector.add("e_approvedseleamt");
		selector.add("entry.seq");
		selector.add("entry_lk");
		selector.add("entry_lk_sbillid");
		selector.add("entry_lk_sid");
		return selector;
	}
	
	@Override
	public void validate() {
		// Both flags are read from the control records before any bill is examined; if neither
		// control is enabled the validator does no queries at all.
		initValidateLevel();
		logger.info("PayApplyExcessValidator validate isValidateEntry is【 " + isValidateEntry + " 】，isValidateBill【 " + isValidateBill + "】");
		if (!isValidateBill && !isValidateEntry) {
			return;
		}
		List<ExtendedDataEntity> directArApBills = new ArrayList<>(64);
		
		// Only bills whose source bill type is the financial payable or financial receivable bill
		// take part; others are never checked.
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject applyBill = dataEntity.getDataEntity();
			String sourceBillType = applyBill.getString("sourcebilltype");
			if ("ap_finapbill".equals(sourceBillType) || "ar_finarbill".equals(sourceBillType)) {
				directArApBills.add(dataEntity);
			}
		}
		if(directArApBills.isEmpty()){
			return;
		}
		// The payable pass runs first, then the receivable pass; each filters the list again by
		// its own source type, so a bill is checked in exactly one pass.
		downTarExcessValidator(directArApBills, false);
		downTarExcessValidator(directArApBills, true);
	}

	private void initValidateLevel() {
		// Loads both control records in one cached query; a record that is missing or disabled
		// leaves its flag unchanged.
		QFilter filter = new QFilter("number", "in", Arrays.asList(validateBillBillNo,validateEntryBillNo));
		Map<Object, DynamicObject> execControlMap = BusinessDataServiceHelper.loadFromCache("arap_execcontrol",
				"number,enable", new QFilter[] { filter });
		if (ObjectUtils.isEmpty(execControlMap)) {
			return;
		}
		for (Map.Entry<Object, DynamicObject> entrySet : execControlMap.entrySet()) {
			DynamicObject execControl = entrySet.getValue();
			if(!execControl.getBoolean("enable")){
				continue;
			}
			String number = execControl.getString("number");
			if(validateBillBillNo.equals(number)){
				isValidateBill = true;
				continue;
			}
			if(validateEntryBillNo.equals(number)){
				isValidateEntry = true;
			}
		}
	}
	
	/**
	 * Runs the full check for one source type. isAr chooses the source entity, the accounting-mode
	 * parameter, the message texts and the sign rule in isExcessPay.
	 */
	private void downTarExcessValidator(List<ExtendedDataEntity> directArApBills, boolean isAr) {
		logger.info("PayApplyExcessValidator downTarExcessValidator begin . isAr :" + isAr);
		String entityKey = isAr ? "ar_finarbill" : "ap_finapbill";
		List<ExtendedDataEntity> applyBills = directArApBills.stream()
				.filter(entity -> entityKey
						.equals(entity.getDataEntity().getString("sourcebilltype")))
				.collect(Collectors.toList());
		if(ObjectUtils.isEmpty(applyBills)){
			return;
		}
		
		logger.info("PayApplyExcessValidator downTarExcessValidator applyBills :" + applyBills.size());
		
		// 1. 收集付款申请单关联的上游财务单据ID
		Set<Long> srcBillIds = new HashSet<>(64);
		for (ExtendedDataEntity entity : applyBills) {
			DynamicObject applyBill = entity.getDataEntity();
			DynamicObjectCollection entry = applyBill.getDynamicObjectCollection("entry");
			for (DynamicObject applyRow : entry) {
				DynamicObjectCollection entryLk = applyRow.getDynamicObjectCollection("entry_lk");
				if (EmptyUtils.isEmpty(entryLk)) {
					continue;
				}
				// Only the first link row of each apply row is read, so each apply row counts
				// toward a single source bill and source row.
				long srcBillId = entryLk.get(0).getLong("entry_lk_sbillid");
				srcBillIds.add(srcBillId);
			}
		}
		if(srcBillIds.isEmpty()){
			return;
		}
		
		BillModel billModel = BillModelFactory.getModel(entityKey);
		// Detail rows give the bill total, the row price-tax total, the row key, the bill number
		// and the row sequence. Plan rows give the plan amount and sequence. Both queries filter
		// by the same source bill IDs.
		List<String> detailSelectors = Arrays.asList("id", billModel.HEAD_ORG,
				billModel.ENTRY + "." + billModel.E_PRICETAXTOTAL + " " + billModel.E_PRICETAXTOTAL,billModel.ENTRY_PK,billModel.HEAD_PRICETAXTOTAL,billModel.HEAD_BILLNO,billModel.E_SEQ);
		List<String> planSelectors = Arrays.asList("id", billModel.HEAD_ORG,
				billModel.P_ENTRY_PK,
				billModel.P_ENTRY + "." + billModel.P_PLANPRICETAX + " " + billModel.P_PLANPRICETAX,billModel.P_SEQ);
		DataSet detailBills = QueryServiceHelper.queryDataSet("downTarExcessValidator", entityKey,String.join(",", detailSelectors), new QFilter[] {new QFilter("id", "in", srcBillIds) },null);
		// If none of the linked source bills can be found, the pass stops and no message is added.
		if(detailBills.isEmpty()){
			return;
		}
		DataSet planBills = QueryServiceHelper.queryDataSet("downTarExcessValidator", entityKey,String.join(",", planSelectors), new QFilter[] {new QFilter("id", "in", srcBillIds) },null);


		// 2. 查询上游单据的组织及核算模式
		List<Long> orgIds = new ArrayList<>(64);
		// The copy is iterated here so that detailBills can still be walked in the amount loop
		// below.
		DataSet orgInfo = detailBills.copy();
		for(Row info :orgInfo){
			orgIds.add(info.getLong(billModel.HEAD_ORG));
		}
		// 应收/应付核算模式
		String settleModelKey = isAr ? "ar_003" : "ap_003";
		// The parameter is read per source organization; its value decides whether downstream rows
		// are traced from detail rows or from plan rows.
		Map<Long, Object> settleModelMap = SystemParameterHelper.batchGetAppParameter(isAr, orgIds, settleModelKey);
		
		
		Map<Long, BigDecimal> finBillAmountMap = new HashMap<>(64);
		Map<Long, BigDecimal> finRowAmountMap = new HashMap<>(64);
		Map<Long, Set<Long>> finEntryIdMap = new HashMap<>(64);
		Set<Long> detailRowIds = new HashSet<>(64);
		Set<Long> planRowIds = new HashSet<>(64);
		
		Map<Long,String> billNoMap = new HashMap<>(64);
		Map<Long, Integer> entrySeqMap = new HashMap<>(16);
		Map<Long, String> entryNameMap = new HashMap<>(16);
		// 核算模式为物料明细时按明细行查找下游，为计划时按计划行查找下游
		for(Row bill: detailBills){
			finBillAmountMap.put(bill.getLong("id"), bill.getBigDecimal(billModel.HEAD_PRICETAXTOTAL));
			finRowAmountMap.put(bill.getLong(billModel.ENTRY_PK), bill.getBigDecimal(billModel.E_PRICETAXTOTAL));
			long billId = bill.getLong("id");
			// getOrDefault followed by put collects every row ID of one source bill into a single
			// set across both loops.
			Set<Long> entryIds = finEntryIdMap.getOrDefault(billId, new HashSet<>(64));
			entryIds.add(bill.getLong(billModel.ENTRY_PK));
			entrySeqMap.put(bill.getLong(billModel.ENTRY_PK), bill.getInteger(billModel.E_SEQ));
			finEntryIdMap.put(billId, entryIds);
			Object settleMode = settleModelMap.get(bill.getLong(billModel.HEAD_ORG));
			if("1".equals(settleMode)){
				detailRowIds.add(bill.getLong(billModel.ENTRY_PK));
				entryNameMap.put(billId,
						ResManager.loadKDString("物料明细","PayApplyExcessValidator_0","fi-arapcommon"));
			}
			billNoMap.put(billId, bill.getString(billModel.HEAD_BILLNO));
		}
		for(Row bill: planBills){
			finRowAmountMap.put(bill.getLong(billModel.P_ENTRY_PK), bill.getBigDecimal(billModel.P_PLANPRICETAX));
			long billId = bill.getLong("id");
			entrySeqMap.put(bill.getLong(billModel.P_ENTRY_PK), bill.getInteger(billModel.P_SEQ));
			Set<Long> entryIds = finEntryIdMap.getOrDefault(billId, new HashSet<>(64));
			entryIds.add(bill.getLong(billModel.P_ENTRY_PK));
			finEntryIdMap.put(billId, entryIds);
			Object settleMode = settleModelMap.get(bill.getLong(billModel.HEAD_ORG));
			if("2".equals(settleMode)){
				planRowIds.add(bill.getLong(billModel.P_ENTRY_PK));
				entryNameMap.put(billId,isAr?ResManager.loadKDString("收款计划","PayApplyExcessValidator_1","fi-arapcommon"):ResManager.loadKDString("付款计划","PayApplyExcessValidator_2","fi-arapcommon"));
			}
		}

		// targetRowIdsMap:Key:源分录ID =》 Value：付款申请单分录ID
		Map<Long, Set<Long>> targetRowIdsMap = new HashMap<>(64);
		// 根据物料明细ID和计划页签ID获取下游单据
		if (!detailRowIds.isEmpty()) {
			// Takes all queried source bill IDs plus the selected detail rows and returns, per
			// source row ID, the downstream row IDs grouped by target entity; only the payment
			// apply targets are kept.
			Map<Long, Map<String, List<Long>>> allTargetRowIds = BOTPNewHelper.loadAllTargetRowIds(entityKey, billModel.ENTRY,
					finBillAmountMap.keySet().toArray(new Long[0]), detailRowIds.toArray(new Long[0]));
			for (Map.Entry<Long, Map<String, List<Long>>> entrySet : allTargetRowIds.entrySet()) {
				List<Long> applyBillIds = entrySet.getValue().get("ap_payapply");
				if (ObjectUtils.isEmpty(applyBillIds)) {
					continue;
				}
				targetRowIdsMap.put(entrySet.getKey(), new HashSet<>(applyBillIds));
			}
		}
		if (!planRowIds.isEmpty()) {
			// Same lookup for plan rows. A key found in both lookups keeps the plan result, since
			// this put runs second.
			Map<Long, Map<String, List<Long>>> allTargetRowIds = BOTPNewHelper.loadAllTargetRowIds(entityKey, billModel.P_ENTRY, 
					finBillAmountMap.keySet().toArray(new Long[0]), planRowIds.toArray(new Long[0]));
			for (Map.Entry<Long, Map<String, List<Long>>> entrySet : allTargetRowIds.entrySet()) {
				List<Long> applyBillIds = entrySet.getValue().get("ap_payapply");
				if (ObjectUtils.isEmpty(applyBillIds)) {
					continue;
				}
				targetRowIdsMap.put(entrySet.getKey(), new HashSet<>(applyBillIds));
			}
		}
		logger.info("PayApplyExcessValidator downTarExcessValidator targetRowIdsMap :" + targetRowIdsMap);

		// 3. 汇总应付单/付款申请单金额
		Map<Long, BigDecimal> srcBillAmountMap = new HashMap<>(64);
		Map<Long, BigDecimal> srcRowAmountMap = new HashMap<>(64);
		Set<Long> operateApplyIds = new HashSet<>(64);
		// 当前操作的付款申请单按单据内金额汇总，查询已有单据时排除
		for (ExtendedDataEntity entity : applyBills) {
			DynamicObject applyBill = entity.getDataEntity();
			operateApplyIds.add(applyBill.getLong("id"));
			DynamicObjectCollection entry = applyBill.getDynamicObjectCollection("entry");
			for (DynamicObject applyRow : entry) {
				DynamicObjectCollection entryLk = applyRow.getDynamicObjectCollection("entry_lk");
				if (EmptyUtils.isEmpty(entryLk)) {
					continue;
				}
				long srcBillId = entryLk.get(0).getLong("entry_lk_sbillid");
				long srcRowId = entryLk.get(0).getLong("entry_lk_sid");
				BigDecimal eApprovedseleAmt = applyRow.getBigDecimal("e_approvedseleamt");
				// Example: two rows of bills being validated, 30 and 40, linked to the same source
				// row of the same bill, give 70 for that row and 70 for that bill.
				BigDecimal srcBillAmount = srcBillAmountMap.getOrDefault(srcBillId, BigDecimal.ZERO);
				srcBillAmount = srcBillAmount.add(eApprovedseleAmt);
				srcBillAmountMap.put(srcBillId, srcBillAmount);
				BigDecimal srcRowAmount = srcRowAmountMap.getOrDefault(srcRowId, BigDecimal.ZERO);
				srcRowAmount = srcRowAmount.add(eApprovedseleAmt);
				srcRowAmountMap.put(srcRowId, srcRowAmount);
			}
		}
		Set<Long> applyRowIds = new HashSet<>(64);
		for (Map.Entry<Long, Set<Long>> entrySet : targetRowIdsMap.entrySet()) {
			applyRowIds.addAll(entrySet.getValue());
		}
		if (!applyRowIds.isEmpty()) {
			String applySelectors = "id,settleorg,entry.id,entry.e_approvedseleamt,billstatus,entry.e_paidamt,entry.e_closestatus";
			// Stored apply rows are limited to the source organizations as settlement org and to
			// the downstream row IDs found above.
			QFilter filter = new QFilter("settleorg", "in", orgIds);
			filter.and(new QFilter("entry.id", "in", applyRowIds));
			DataSet applyData = QueryServiceHelper.queryDataSet("query_apply_bills", "ap_payapply", applySelectors,
					new QFilter[] { filter }, "");
			Map<Long, BigDecimal> applyRowAmtMap = new HashMap<>(64);
			for (Row applyRow : applyData) {
				if (operateApplyIds.contains(applyRow.getLong("id"))) {
					continue;
				}
				BigDecimal amount;
				// For a row whose close status is "B", the paid amount counts instead of the
				// approved amount.
				if ("B".equals(applyRow.getString("entry.e_closestatus"))) {
					amount = applyRow.getBigDecimal("entry.e_paidamt");
				} else {
					amount = applyRow.getBigDecimal("entry.e_approvedseleamt");
				}
				applyRowAmtMap.put(applyRow.getLong("entry.id"), amount);
			}
			// Adds each stored downstream apply row to its source row total and to its source bill
			// total. Rows without downstream targets keep only the in-memory sums. Example:
			// in-memory 70 plus a stored row of 50 gives a row total of 120 and adds 50 to the
			// bill.
			for (Map.Entry<Long, Set<Long>> entrySet : finEntryIdMap.entrySet()) {
				Long finBillIds = entrySet.getKey();
				Set<Long> finRowIds = entrySet.getValue();
				BigDecimal srcBillAmount = srcBillAmountMap.getOrDefault(finBillIds, BigDecimal.ZERO);
				for (Long finRowId : finRowIds) {
					BigDecimal srcRowAmount = srcRowAmountMap.getOrDefault(finRowId, BigDecimal.ZERO);
					Set<Long> tarRowIds = targetRowIdsMap.get(finRowId);
					if (ObjectUtils.isEmpty(tarRowIds)) {
						continue;
					}
					for (Long tarRowId : tarRowIds) {
						BigDecimal applyRowAmount = applyRowAmtMap.getOrDefault(tarRowId, BigDecimal.ZERO);
						srcRowAmount = srcRowAmount.add(applyRowAmount);
						srcBillAmount = srcBillAmount.add(applyRowAmount);
					}
					srcRowAmountMap.put(finRowId, srcRowAmount);
				}
				srcBillAmountMap.put(finBillIds, srcBillAmount);
			}
		}
		// 4. 计算超额付款并提示异常
		Set<Long> excessFinIds = new HashSet<>(64);
		// Compares each source bill's summed apply amount with its header price-tax total.
		if(isValidateBill){
			for (Map.Entry<Long, BigDecimal> entrySet : srcBillAmountMap.entrySet()) {
				Long finBillId = entrySet.getKey();
				BigDecimal srcBillAmount = entrySet.getValue(); // 超额付款的“付款”
				BigDecimal finBillAmount = finBillAmountMap.get(finBillId); // 超额付款的“应付”
				boolean isExcess = isExcessPay(srcBillAmount, finBillAmount, isAr);
				if (isExcess) {
					excessFinIds.add(finBillId);
				}
			}
		}
		if(isValidateEntry){
			// Compares each source row's summed apply amount with its detail or plan amount, taken
			// from finRowAmountMap.
			for (Map.Entry<Long, BigDecimal> entrySet : srcRowAmountMap.entrySet()) {
				Long finRowId = entrySet.getKey();
				BigDecimal srcRowAmount = entrySet.getValue(); // 超额付款的“付款”
				BigDecimal finRowAmount = finRowAmountMap.get(finRowId); // 超额付款的“应付”
				boolean isExcess = isExcessPay(srcRowAmount, finRowAmount, isAr);
				if (isExcess) {
					excessFinIds.add(finRowId);
				}
			}
		}
		showErrorMessage(applyBills, excessFinIds,billNoMap,isAr,entrySeqMap,entryNameMap);
	}

	/**
	 * Adds at most one message per apply bill. Row-level excess is searched first and stops at the
	 * first hit; the bill-level message is tried only when no row-level hit was found for that
	 * bill.
	 */
	private void showErrorMessage(List<ExtendedDataEntity> applyBills,Set<Long> excessFinIds, Map<Long, String> billNoMap,
			boolean isAr, Map<Long, Integer> entrySeqMap, Map<Long, String> entryNameMap) {
		logger.info("PayApplyExcessValidator showErrorMessage excessFinIds :" + excessFinIds);
		if (ObjectUtils.isEmpty(excessFinIds)) {
			return;
		}
		String entryErrorMessage = isAr ? ResManager.loadKDString("存在超额付款风险，按上游财务应收单（编号：%1$s）“%2$s”第%3$s行查询的付款申请单“核准金额折结算币”总和大于财务应收单“%2$s”第%3$s行的“应收金额”，请检查。","PayApplyExcessValidator_3","fi-arapcommon"):
			ResManager.loadKDString("存在超额付款风险，按上游财务应付单（编号：%1$s）“%2$s”第%3$s行查询的付款申请单“核准金额折结算币”总和大于财务应付单“%2$s”第%3$s行的“应付金额”，请检查。","PayApplyExcessValidator_4","fi-arapcommon");
		String errorMessage =isAr ? ResManager.loadKDString("存在超额付款风险，按上游财务应收单“%1$s”查询的付款申请单“核准金额折结算币”总和大于财务应收单表头“应收金额”，请检查。","PayApplyExcessValidator_5","fi-arapcommon"):
			ResManager.loadKDString("存在超额付款风险，按上游财务应付单“%1$s”查询的付款申请单“核准金额折结算币”总和大于财务应付单表头“应付金额”，请检查。","PayApplyExcessValidator_6","fi-arapcommon");
		for (ExtendedDataEntity entity : applyBills) {
			DynamicObject applyBill = entity.getDataEntity();
			DynamicObjectCollection entry = applyBill.getDynamicObjectCollection("entry");
			boolean isGoOn = true;
			for (DynamicObject applyRow : entry) {
				DynamicObjectCollection entryLk = applyRow.getDynamicObjectCollection("entry_lk");
				if (EmptyUtils.isEmpty(entryLk)) {
					continue;
				}
				long srcBillId = entryLk.get(0).getLong("entry_lk_sbillid");
				long srcRowId = entryLk.get(0).getLong("entry_lk_sid");
				if (excessFinIds.contains(srcRowId)) {
					// The message shows the source bill number, the detail or plan label (empty if
					// the row's mode set none) and the source row sequence.
					addMessage(entity, String.format(entryErrorMessage, billNoMap.get(srcBillId),entryNameMap.getOrDefault(srcBillId,""),entrySeqMap.get(srcRowId)));
					isGoOn = false;
					break;
				}
			}
			if (isGoOn) {
				for (DynamicObject applyRow : entry) {
					DynamicObjectCollection entryLk = applyRow.getDynamicObjectCollection("entry_lk");
					if (EmptyUtils.isEmpty(entryLk)) {
						continue;
					}
					long srcBillId = entryLk.get(0).getLong("entry_lk_sbillid");
					if (excessFinIds.contains(srcBillId)) {
						addMessage(entity, String.format(errorMessage, billNoMap.get(srcBillId)));
						break;
					}
				}
			}
		}
	}

	/**
	 * Decides excess by comparing absolute values, with special cases for zero and sign. Example:
	 * a total of 100 and an apply sum of 120 is excess; 0 against 5 is excess; 0 against 0 is not.
	 */
	private boolean isExcessPay(BigDecimal applyPayAmt, BigDecimal priceTaxTotal, boolean isAr) {
		if (priceTaxTotal.signum() == 0 && applyPayAmt.signum() != 0) {
			return true;
		}
		if (priceTaxTotal.signum() != 0) {
			// 付款的绝对值大于对应单据绝对值
			if (applyPayAmt.abs().compareTo(priceTaxTotal.abs()) > 0) {
				return true;
			}
		}
		if (!isAr) {
			// 应付单和付款方向不一致时也视为超付
			if (applyPayAmt.signum() != 0 && applyPayAmt.signum() != priceTaxTotal.signum()) {
				return true;
			}
		}
		return false;
	}
}
