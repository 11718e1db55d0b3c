/*
 * Splits a bill's detail entry into plan entry rows and keeps each plan row's amount,
 * local-currency amount and rate consistent with the detail totals of the same split dimension.
 * splitAndFill builds the list of split dimensions and hands it to PlanSplitService. It then
 * resizes the plan entry to the returned rows, fills them, copies each row's split dimension id
 * back to the detail rows and refreshes the view. calAmountPlanForView runs after one plan row is
 * edited: it adds a remainder row or warns, recomputes the dimension's amounts or rates, and
 * finally calls reCalculatePlanEntryLocalAmount to reconcile local amounts per dimension. All
 * methods read and write the same form model and its data entity.
 */
package kd.fi.arapcommon.service.plan.split;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.service.plan.split.entity.DetailGroupData;
import kd.fi.arapcommon.service.plan.split.entity.PlanRowData;
import kd.fi.arapcommon.service.plan.split.helper.PlanSplitSchemeServiceHelper;
import kd.fi.arapcommon.service.plan.split.helper.PlanSplitServiceHelper;
import kd.fi.arapcommon.util.MathUtils;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 拆分计划规则服务
 */
public class PlanSplitAndFiller {

	/**
	 * Model writes are bracketed by beginInit and endInit as a batch, and the view is refreshed
	 * only after endInit. Every exit path therefore has to reach endInit, including the early
	 * return for a missing organization.
	 */
	public static void splitAndFill(IFormView view) {
		IDataModel model = view.getModel();
		model.beginInit();
		DynamicObject dataEntity = model.getDataEntity(true);
		String entityName = dataEntity.getDataEntityType().getName();
		BillModel billModel = BillModelFactory.getModel(entityName);
		DynamicObject splitScheme = (DynamicObject)model.getValue(billModel.HEAD_SPLITSCHEME);
		List<String> dimensions = new ArrayList<>(8);
		Map<String, String> dimensionMappings = new HashMap<>(8);
		// 实收实付时计划拆分维度
		DynamicObject org = (DynamicObject) model.getValue(billModel.HEAD_ORG);
		// Without an organization the plan-settle parameter cannot be read, so the model leaves
		// init mode and nothing is split.
		if (org == null) {
			model.endInit();
			return;
		}
		long orgId = (long) org.getPkValue();
		// The second argument is true only when the entity is "ar_finarbill".
		boolean isPlanSettle = SystemParameterHelper.isPlanSettle(orgId, "ar_finarbill".equals(entityName));
		boolean allowMaterialSplitPlanEntry = PlanSplitServiceHelper.allowMaterialSplitPlanEntry();
		// Outside plan-settle mode, dimensions are collected only when material-split plan entries
		// are allowed. Otherwise the split scheme is cleared and the dimension list stays empty.
		if (!isPlanSettle) {
			if (allowMaterialSplitPlanEntry) {
				// The four core-bill detail fields become dimensions, and each is mapped to the
				// plan field that receives its value. Their order in the list is the order given
				// to PlanSplitService.
				if (PlanSplitServiceHelper.isSplitByCoreBill()) {
					dimensions.add(billModel.E_COREBILLTYPE);
					dimensions.add(billModel.E_COREBILLNO);
					dimensions.add(billModel.E_COREBILLID);
					dimensions.add(billModel.E_CONBILLNUMBER);

					dimensionMappings.put(billModel.E_COREBILLTYPE, billModel.P_COREBILLTYPE);
					dimensionMappings.put(billModel.E_COREBILLNO, billModel.P_COREBILLNO);
					dimensionMappings.put(billModel.E_COREBILLID, billModel.P_COREBILLID);
					dimensionMappings.put(billModel.E_CONBILLNUMBER, billModel.PLAN_PLANCONTRACT);
				}
				if (splitScheme != null) {
					// The scheme's map has detail field keys and plan field values. Its keys are
					// appended after any core-bill dimensions, and its pairs are merged into the
					// mapping used when filling plan rows.
					Map<String, String> dimensionMap = PlanSplitSchemeServiceHelper
							.getDimensionMapBySchemeId(splitScheme.getLong("id"), splitScheme.getDynamicObjectType());
					dimensions.addAll(dimensionMap.keySet());
					dimensionMappings.putAll(dimensionMap);
				}
			}else {
				// The cleared scheme is pushed to the view after endInit by the matching condition
				// further down.
				model.setValue(billModel.HEAD_SPLITSCHEME, null);
			}
			
		} else {
			// In plan-settle mode the same dimensions are collected whether or not material-split
			// plan entries are allowed.
			if (PlanSplitServiceHelper.isSplitByCoreBill()) {
				dimensions.add(billModel.E_COREBILLTYPE);
				dimensions.add(billModel.E_COREBILLNO);
				dimensions.add(billModel.E_COREBILLID);
				dimensions.add(billModel.E_CONBILLNUMBER);

				dimensionMappings.put(billModel.E_COREBILLTYPE, billModel.P_COREBILLTYPE);
				dimensionMappings.put(billModel.E_COREBILLNO, billModel.P_COREBILLNO);
				dimensionMappings.put(billModel.E_COREBILLID, billModel.P_COREBILLID);
				dimensionMappings.put(billModel.E_CONBILLNUMBER, billModel.PLAN_PLANCONTRACT);
			}
			if (splitScheme != null) {
				Map<String, String> dimensionMap = PlanSplitSchemeServiceHelper
						.getDimensionMapBySchemeId(splitScheme.getLong("id"), splitScheme.getDynamicObjectType());
				dimensions.addAll(dimensionMap.keySet());
				dimensionMappings.putAll(dimensionMap);
			}
		}

		// execute returns the plan rows. The plan entry is then resized to exactly that count, and
		// the rows that are kept are overwritten in the loop below.
		PlanSplitService splitService = new PlanSplitService(dataEntity, dimensions);
		List<PlanRowData> planRowDatas = splitService.execute();

		int currentPlanRowCount = model.getEntryRowCount(billModel.P_ENTRY);
		// Rows are added or removed only at the end. Example: 5 current rows and 3 results give
		// diffRowCount -2, so indexes 4 and 3 are deleted. With 2 current rows and 5 results, 3
		// rows are appended.
		int diffRowCount = planRowDatas.size() - currentPlanRowCount;
		if (diffRowCount > 0) {// 批量新增行
			model.batchCreateNewEntryRow(billModel.P_ENTRY, diffRowCount);
		} else if (diffRowCount < 0) {// 批量删除行
			int[] deleteRowIndexs = new int[Math.abs(diffRowCount)];
			for (int i = 0; i < Math.abs(diffRowCount); i++) {
				deleteRowIndexs[i] = currentPlanRowCount - i - 1;
			}
			model.deleteEntryRows(billModel.P_ENTRY, deleteRowIndexs);
		}

		DynamicObject settlementType = (DynamicObject) model.getValue(billModel.HEAD_SETTLEMENTTYPE);
		// A missing head settlement type gives 0 as the default for plan rows.
		Long settleTypeId = (settlementType == null ? 0L : settlementType.getLong("id"));

		int size = planRowDatas.size();
		for (int i = 0; i < size; i++) {
			PlanRowData planRowData = planRowDatas.get(i);
			DetailGroupData groupData = planRowData.getGroupData();
			Map<String, Object> dimensionMap = groupData.getDimensionMap();
			// Each mapped detail dimension value is copied from the group into its plan field on
			// row i. A dimension missing from the group's map writes null.
			for (Map.Entry<String, String> dimensionMapping : dimensionMappings.entrySet()) {
				String detailKey = dimensionMapping.getKey();
				String planKey = dimensionMapping.getValue();
				Object dimensionValue = dimensionMap.get(detailKey);
				model.setValue(planKey, dimensionValue, i);
			}

			// A freshly split row has nothing locked or settled yet, so the plan, unlocked and
			// unsettled amounts all start at the group's price-tax total.
			BigDecimal priceTaxTotal = groupData.getPriceTaxTotal();
			model.setValue(billModel.P_PLANPRICETAX, priceTaxTotal, i);// 计划金额
			model.setValue(billModel.P_UNPLANLOCKAMT, priceTaxTotal, i);// 待锁定金额
			model.setValue(billModel.P_UNPLANSETTLEAMT, priceTaxTotal, i);// 待实收实付金额

			BigDecimal priceTaxTotalLocal = groupData.getPriceTaxTotalLocal();
			model.setValue(billModel.P_PLANPRICETAXLOC, priceTaxTotalLocal, i);// 计划本位币金额
			model.setValue(billModel.P_UNPLANSETTLELOCAMT, priceTaxTotalLocal, i);// 计划本位币待实收实付金额

			model.setValue(billModel.P_PLANDUEDATE, planRowData.getDueDate(), i);// 计划收款日

			// The head settlement type fills the field only when it is empty, so a value already
			// on a reused row survives.
			if (model.getValue(billModel.P_PLANSETTLETYPE, i) == null) {
				model.setValue(billModel.P_PLANSETTLETYPE, settleTypeId, i);// 付款方式
			}

			model.setValue(billModel.P_RECORPAY_RATE, planRowData.getRate(), i);
			// 拆分维度
			model.setValue(billModel.P_SPLITDIMENSION_ID, groupData.getSplitDimensionId(), i);
		}
		// Holds the detail row indexes whose split dimension id changed, so that only those cells
		// are refreshed after endInit.
		Map<Integer, Boolean> isUpdateSplitDimensionId = new HashMap<>(8);
		// 同步拆分维度至明细行
		int detailEntrySize = model.getEntryRowCount(billModel.ENTRY);
		// With no dimensions every detail row belongs to dimension 0. A row whose current value is
		// null is left untouched because of the oldValue null check.
		if (dimensions.size() == 0) {
			// 未勾选维度，明细行拆分维度id都为0
			for (int i = 0; i < detailEntrySize; i++) {
				Object oldValue = model.getValue(billModel.E_SPLITDIMENSION_ID, i);
				Integer newValue = 0;
				if (oldValue != null && !oldValue.equals(newValue)) {
					model.setValue(billModel.E_SPLITDIMENSION_ID, newValue, i);
					isUpdateSplitDimensionId.put(i, Boolean.TRUE);
				}
			}
		} else {
			// 勾选维度，则明细行拆分维度id与拆分后计划行拆分维度id一致
			Map<Integer, Integer> detailEntryToSplitDimensionId = PlanRowData
					.convertDetailSplitDimension(planRowDatas);
			// Each detail row takes the split dimension id of the plan row it was grouped into. A
			// row absent from the returned map gets null written whenever its old value is
			// non-null.
			for (int i = 0; i < detailEntrySize; i++) {
				Object oldValue = model.getValue(billModel.E_SPLITDIMENSION_ID, i);
				Integer newValue = detailEntryToSplitDimensionId.get(i);
				if (oldValue != null && !oldValue.equals(newValue)) {
					model.setValue(billModel.E_SPLITDIMENSION_ID, newValue, i);
					isUpdateSplitDimensionId.put(i, Boolean.TRUE);
				}
			}

		}
		// endInit must come before updateView so the refresh shows the batch of values set above.
		model.endInit();
		// This is the same condition under which the split scheme was cleared at the start.
		if (!isPlanSettle && !allowMaterialSplitPlanEntry) {// 拆分方案已清空，需要view更新
			view.updateView(billModel.HEAD_SPLITSCHEME);
		}
		view.updateView(billModel.P_ENTRY);
		for (int i = 0; i < detailEntrySize; i++) {
			// The map holds only changed rows, so a missing index means no refresh is needed.
			if (isUpdateSplitDimensionId.get(i) != null && isUpdateSplitDimensionId.get(i)) {
				view.updateView(billModel.E_SPLITDIMENSION_ID, i);
			}
		}
	}

	/**
	 * 计算计划的本位币金额
	 *
	 */
	public static void reCalculatePlanEntryLocalAmount(IFormView view) {
		// The bill model is taken from the view's entity id, while the dimension id fields are
		// fixed names rather than bill model fields.
		BillModel billModel = BillModelFactory.getModel(view.getEntityId());
		String fieldDetailEntry = billModel.ENTRY;
		String fieldDetailDimensionId = "e_splitdimensionid";
		String fieldDetailAmount = billModel.E_PRICETAXTOTAL;
		String fieldDetailLocalAmount = billModel.E_PRICETAXTOTALLOC;
		String fieldPlanEntry = billModel.P_ENTRY;
		String fieldPlanAmount = billModel.P_PLANPRICETAX;
		String fieldPlanLocalAmount = billModel.P_PLANPRICETAXLOC;
		String fieldPlanUnSettleLocalAmount = billModel.P_UNPLANSETTLELOCAMT;
		String fieldPlanDimensionId = "p_splitdimensionid";

		DynamicObject dataEntity = view.getModel().getDataEntity(true);
		String quotation = dataEntity.getString(billModel.HEAD_QUOTATION);
		BigDecimal exchange = dataEntity.getBigDecimal(billModel.HEAD_EXCHANGERATE);
		// Local amounts are rounded to the base currency's amount precision, which defaults to 2
		// when no base currency is set.
		int basePrecision = PlanSplitAndFiller.getBasePrecision(dataEntity);
		DynamicObjectCollection detailEntry = dataEntity.getDynamicObjectCollection(fieldDetailEntry);
		DynamicObjectCollection planEntry = dataEntity.getDynamicObjectCollection(fieldPlanEntry);
		// First pass: every plan row's local amount is recomputed from its own amount and the head
		// exchange rate, written straight onto the row objects, and copied into the unsettled
		// local amount.
		for (int i = 0; i < planEntry.size(); i++) {
			DynamicObject planRowData = planEntry.get(i);
			BigDecimal planLocalAmount = PlanSplitAndFiller.getLocalAmt(planRowData.getBigDecimal(fieldPlanAmount),
					quotation, exchange, basePrecision);
			planRowData.set(fieldPlanLocalAmount, planLocalAmount);
			planRowData.set(fieldPlanUnSettleLocalAmount, planLocalAmount);
		}
		// Reconciliation runs once for each distinct split dimension id found on the plan rows.
		Set<Integer> dimValueSet = planEntry.stream().map(planRow -> planRow.getInt(fieldPlanDimensionId))
				.collect(Collectors.toSet());

		dimValueSet.forEach(dimValue -> {
			Predicate<DynamicObject> detailMatch = detail -> detail.getInt(fieldDetailDimensionId) == dimValue;
			Predicate<DynamicObject> planMatch = detail -> detail.getInt(fieldPlanDimensionId) == dimValue;

			// Local amounts are adjusted only when the plan amounts of a dimension add up exactly
			// to its detail amounts; otherwise per-row rounding is left as is.
			BigDecimal detailSumAmount = MathUtils.sumBigDecimalField(detailEntry, detailMatch, fieldDetailAmount);
			BigDecimal planSumAmount = MathUtils.sumBigDecimalField(planEntry, planMatch, fieldPlanAmount);
			// 明细和计划的合计金额不相等，不处理
			if (detailSumAmount.compareTo(planSumAmount) != 0)
				return;
			// 合计金额相等时调整合计本位币金额
			BigDecimal detailSumLocalAmount = MathUtils.sumBigDecimalField(detailEntry, detailMatch,
					fieldDetailLocalAmount);
			BigDecimal planSumLocalAmount = MathUtils.sumBigDecimalField(planEntry, planMatch, fieldPlanLocalAmount);

			// The rounding gap is pushed onto matching rows from the last one backward until it is
			// used up. Example: detail local total 100.00 and three plan rows of 33.33 give a diff
			// of 0.01, which is added to the last matching row.
			BigDecimal diffValue = detailSumLocalAmount.subtract(planSumLocalAmount);
			int planEntryRowCount = planEntry.size();
			for (int i = planEntryRowCount - 1; i >= 0 && diffValue.compareTo(BigDecimal.ZERO) != 0; i--) {
				DynamicObject planEntryRow = planEntry.get(i);
				BigDecimal planRowPayAmount = planEntryRow.getBigDecimal(fieldPlanAmount);
				// Rows of another dimension and rows with a null or zero plan amount do not absorb
				// any of the gap.
				if (!planMatch.test(planEntry.get(i)) || planRowPayAmount == null
						|| planRowPayAmount.compareTo(BigDecimal.ZERO) == 0)
					continue;
				// The current local amount is read through the model at index i, which is the same
				// index used in planEntry.
				BigDecimal orientPlanAmountLocal = (BigDecimal) view.getModel().getValue(fieldPlanLocalAmount, i);
				BigDecimal newPlanAmountLocal = orientPlanAmountLocal.add(diffValue);
				boolean orientPositive = orientPlanAmountLocal.compareTo(BigDecimal.ZERO) >= 0;
				boolean newPositive = newPlanAmountLocal.compareTo(BigDecimal.ZERO) >= 0;
				// If adding the gap keeps the row's sign, the row takes all of it. If the sign
				// flips, the row drops to zero and the overshoot carries to an earlier row.
				// Example: local 0.50 with diff -0.80 gives -0.30, so the row becomes 0 and -0.30
				// carries on.
				if (orientPositive == newPositive) {// 正负没有变, 差异值为0
					// 该行的金额调整完了
					diffValue = BigDecimal.ZERO;
				} else {// 正负变了, 留一部分给下一行
					diffValue = newPlanAmountLocal;
					newPlanAmountLocal = BigDecimal.ZERO;
				}
				DynamicObject planRow = planEntry.get(i);
				planRow.set(fieldPlanLocalAmount, newPlanAmountLocal);
				planRow.set(fieldPlanUnSettleLocalAmount, newPlanAmountLocal);
			}
		});
	}

	/**
	 * rowIndex is the edited plan row; its split dimension id decides which plan and detail rows
	 * are compared.
	 */
	public static void calAmountPlanForView(IFormView view, int rowIndex) {
		// Only the exact value "false" turns this off; an absent or other value goes ahead.
		String isAutoCreatePlanEntry = StdConfig.get("isAutoCreatePlanEntry");
		if ("false".equals(isAutoCreatePlanEntry)) {
			return;
		}

		IDataModel model = view.getModel();
		DynamicObject finBill = view.getModel().getDataEntity(true);
		String entityName = finBill.getDataEntityType().getName();
		BillModel billModel = BillModelFactory.getModel(entityName);
		DynamicObjectCollection planEntryRows = finBill.getDynamicObjectCollection(billModel.P_ENTRY);
		DynamicObjectCollection detailEntryRows = finBill.getDynamicObjectCollection(billModel.ENTRY);
		int p_splitdimensionid = planEntryRows.get(rowIndex).getInt("p_splitdimensionid");

		DynamicObjectCollection sameDimEntryRows = getPlanEntrysBySplitdimensionid(planEntryRows, p_splitdimensionid);
		if (sameDimEntryRows.isEmpty())
			return;
		// The detail totals of the edited row's dimension are the targets that the plan rows of
		// that dimension must add up to.
		Predicate<DynamicObject> detailMatch = detail -> detail.getInt("e_splitdimensionid") == p_splitdimensionid;
		// 相同拆分维度的明细合计金额
		BigDecimal totalAllAmount = MathUtils.sumBigDecimalField(detailEntryRows, detailMatch,
				billModel.E_PRICETAXTOTAL);
		BigDecimal totalAllAmountloc = MathUtils.sumBigDecimalField(detailEntryRows, detailMatch,
				billModel.E_PRICETAXTOTALLOC);

		// With the head rate flag set, rates drive the amounts; otherwise amounts are checked
		// against the detail total and rates are derived from them.
		boolean isPayRate = finBill.getBoolean(billModel.HEAD_ISBYRECORPAY_RATE);
		if (isPayRate) {
			BigDecimal rateTotal = MathUtils.sumBigDecimalField(sameDimEntryRows, billModel.P_RECORPAY_RATE);
			BigDecimal currentRowIndexRate = (BigDecimal) model.getValue(billModel.P_RECORPAY_RATE, rowIndex);
			BigDecimal hundred = new BigDecimal(100);
			// When rates are under 100 and the edited row has a positive rate, a copy of the
			// edited row is inserted below it with the remaining rate. Example: rates 30 and 50
			// give a new row with 20, and rateTotal is then treated as 100.
			if (rateTotal.compareTo(hundred) < 0 && currentRowIndexRate.compareTo(BigDecimal.ZERO) > 0) {
				int newRowIndex = model.insertEntryRow(billModel.P_ENTRY, rowIndex + 1);
				MainEntityType entityType = model.getDataEntityType();
				EntityType type = entityType.getAllEntities().get(billModel.P_ENTRY);

				Set<String> planEntryFields = type.getFields().keySet(); // 获取分录所有字段标识
				model.beginInit();// 开始批量设值
				// 遍历获取所有字段的值 并赋值到新增的行
				for (String field : planEntryFields) {
					// Every field is copied, including the split dimension id, so the new row
					// falls into the same dimension.
					model.setValue(field, model.getValue(field, rowIndex), newRowIndex);
				}
				model.setValue(billModel.P_RECORPAY_RATE, hundred.subtract(rateTotal), newRowIndex);
				model.endInit();// 批量设值结束
				rateTotal = hundred;
			} else if (rateTotal.compareTo(hundred) > 0) {
				String fieldName = model.getProperty(billModel.P_RECORPAY_RATE).getDisplayName().getLocaleValue();
				String entryName = model.getProperty(billModel.P_ENTRY).getDisplayName().getLocaleValue();
				view.showTipNotification(
						String.format(ResManager.loadKDString("相同拆分维度的“%1$s”分录的“%2$s”之和不允许大于100。",
								"PlanSplitAndFiller_0", "fi-arapcommon", new Object[0]), entryName, fieldName),
						5000);
			}

			// The collection is fetched and filtered again so that a row inserted above is
			// included in the recalculation.
			DynamicObjectCollection secondPlanEntry = finBill.getDynamicObjectCollection(billModel.P_ENTRY);
			DynamicObjectCollection secondDimePlanEntry = getPlanEntrysBySplitdimensionid(secondPlanEntry,
					p_splitdimensionid);
			reCaculatePayPlanEntryByRate(secondDimePlanEntry, rateTotal, totalAllAmount, totalAllAmountloc, finBill);
		} else {
			// 相同拆分维度的计划合计金额
			BigDecimal currentDimeTotalAmount = MathUtils.sumBigDecimalField(sameDimEntryRows,
					billModel.P_PLANPRICETAX);
			BigDecimal currentDimeTotalAmountLoc = MathUtils.sumBigDecimalField(sameDimEntryRows,
					billModel.P_PLANPRICETAXLOC);

			// Absolute values are compared so bills with negative totals behave the same way.
			// Example: detail total 1000 against plan total 600 inserts a copied row carrying 400.
			if (currentDimeTotalAmount.abs().compareTo(totalAllAmount.abs()) < 0) {
				int i = model.insertEntryRow(billModel.P_ENTRY, rowIndex + 1);
				MainEntityType entityType = model.getDataEntityType();
				EntityType type = entityType.getAllEntities().get(billModel.P_ENTRY);

				Set<String> planEntryFields = type.getFields().keySet(); // 获取分录所有字段标识
				model.beginInit();// 开始批量设值
				// 遍历获取所有字段的值 并赋值到新增的行
				for (String field : planEntryFields) {
					model.setValue(field, model.getValue(field, rowIndex), i);
				}
				model.setValue(billModel.P_PLANPRICETAX, totalAllAmount.subtract(currentDimeTotalAmount), i);
				model.setValue(billModel.P_UNPLANLOCKAMT, totalAllAmount.subtract(currentDimeTotalAmount), i);
				model.setValue(billModel.P_UNPLANSETTLEAMT, totalAllAmount.subtract(currentDimeTotalAmount), i);
				BigDecimal diffLocPriceTaxToatalAmt = totalAllAmountloc.subtract(currentDimeTotalAmountLoc);
				// The product is positive only when the remaining local amount is non-zero and has
				// the same sign as the detail local total. Otherwise the new row gets zero and the
				// remainder is added to the row just above it.
				if (diffLocPriceTaxToatalAmt.multiply(totalAllAmountloc).compareTo(BigDecimal.ZERO) > 0) {
					model.setValue(billModel.P_PLANPRICETAXLOC, diffLocPriceTaxToatalAmt, i);
					model.setValue(billModel.P_UNPLANSETTLELOCAMT, diffLocPriceTaxToatalAmt, i);
				} else {
					model.setValue(billModel.P_PLANPRICETAXLOC, BigDecimal.ZERO, i);
					model.setValue(billModel.P_UNPLANSETTLELOCAMT, BigDecimal.ZERO, i);
					BigDecimal upRowLocAmt = (BigDecimal) model.getValue(billModel.P_PLANPRICETAXLOC, i - 1);
					model.setValue(billModel.P_PLANPRICETAXLOC, upRowLocAmt.add(diffLocPriceTaxToatalAmt), i - 1);
					model.setValue(billModel.P_UNPLANSETTLELOCAMT, upRowLocAmt.add(diffLocPriceTaxToatalAmt), i - 1);
				}
				model.endInit();// 批量设值结束

			} else if (currentDimeTotalAmount.abs().compareTo(totalAllAmount.abs()) > 0) {
				String fieldName = model.getProperty(billModel.P_PLANPRICETAX).getDisplayName().getLocaleValue();
				String entryName = model.getProperty(billModel.P_ENTRY).getDisplayName().getLocaleValue();
				view.showTipNotification(String.format(
						ResManager.loadKDString(
								"相同拆分维度的“%1$s”分录的“%2$s”之和不允许大于对应拆分维度的明细行“%3$s”之和。", "PlanSplitAndFiller_1",
								"fi-arapcommon", new Object[0]),
						entryName, fieldName, fieldName), 5000);
			} else {
				// With equal totals, the edited row's local amount is set so the dimension's local
				// total matches the detail. Example: detail local 700 and plan local total 690, of
				// which this row holds 200, gives 700 − 490 = 210.
				BigDecimal currentPriceTaxLoc = (BigDecimal) model.getValue(billModel.P_PLANPRICETAXLOC, rowIndex);
				model.setValue(billModel.P_PLANPRICETAXLOC,
						totalAllAmountloc.subtract(currentDimeTotalAmountLoc.subtract(currentPriceTaxLoc)), rowIndex);
				model.setValue(billModel.P_UNPLANSETTLELOCAMT,
						totalAllAmountloc.subtract(currentDimeTotalAmountLoc.subtract(currentPriceTaxLoc)), rowIndex);
			}
			DynamicObjectCollection secondPlanEntry = finBill.getDynamicObjectCollection(billModel.P_ENTRY);
			DynamicObjectCollection secondDimePlanEntry = getPlanEntrysBySplitdimensionid(secondPlanEntry,
					p_splitdimensionid);
			// Rates of the dimension's rows are re-derived from their amounts.
			reCaculatePlanEntryByAmount(secondDimePlanEntry, totalAllAmount, finBill);
		}
		// This recomputes every plan row's local amount from the exchange rate, replacing the
		// local values set above, and then reconciles rounding per dimension.
		reCalculatePlanEntryLocalAmount(view);
		view.updateView(billModel.P_ENTRY);
	}

	private static DynamicObjectCollection getPlanEntrysBySplitdimensionid(DynamicObjectCollection planEntry,
			int p_splitdimensionid) {
		// The result holds the bill's own row objects, so setting values on them changes the plan
		// entry itself.
		DynamicObjectCollection dimePlanEntry = new DynamicObjectCollection();
		for (DynamicObject entry : planEntry) {
			if (p_splitdimensionid == entry.getInt("p_splitdimensionid")) {
				dimePlanEntry.add(entry);
			}
		}
		return dimePlanEntry;
	}

	private static void reCaculatePlanEntryByAmount(DynamicObjectCollection dimePlanEntry, BigDecimal totalAllAmount,
			DynamicObject finBill) {

		// Rates are percentages with 2 decimals, derived from each row's amount as a share of the
		// detail total.
		BigDecimal hundred = new BigDecimal(100);
		int precision = getPrecision(finBill);
		String entityName = finBill.getDataEntityType().getName();
		BillModel billModel = BillModelFactory.getModel(entityName);
		BigDecimal amountTotal = BigDecimal.ZERO;
		// The rounded plan amounts are summed first to decide whether the last row may absorb the
		// rate remainder; null amounts are skipped.
		for (DynamicObject entry : dimePlanEntry) {
			BigDecimal amount = entry.getBigDecimal(billModel.P_PLANPRICETAX);
			if (amount == null)
				continue;
			amount = amount.setScale(precision, RoundingMode.HALF_UP);
			amountTotal = amountTotal.add(amount);
		}
		BigDecimal rateTotal = BigDecimal.ZERO;
		for (int i = 0; i < dimePlanEntry.size(); i++) {
			DynamicObject entry = dimePlanEntry.get(i);
			BigDecimal amount = entry.getBigDecimal(billModel.P_PLANPRICETAX);
			BigDecimal rate;
			// The last row gets 100 minus the earlier rates only when the rounded plan total
			// equals the detail total, so the rates add up to exactly 100. Example: amounts
			// 333.33, 333.33 and 333.34 of 1000 give 33.33, 33.33 and 33.34.
			if (amountTotal.compareTo(totalAllAmount) == 0 && i == dimePlanEntry.size() - 1) {
				rate = hundred.subtract(rateTotal);
			} else {
				amount = amount.setScale(precision, RoundingMode.HALF_UP);
				// A zero detail total gives every row a rate of 0 instead of dividing by zero.
				if (totalAllAmount.compareTo(BigDecimal.ZERO) == 0) {
					rate = BigDecimal.ZERO;
				} else {
					rate = amount.multiply(hundred).divide(totalAllAmount, 2, RoundingMode.HALF_UP);
				}
			}
			rateTotal = rateTotal.add(rate);
			entry.set(billModel.P_RECORPAY_RATE, rate);
		}
	}

	private static void reCaculatePayPlanEntryByRate(DynamicObjectCollection dimePlanEntry, BigDecimal rateTotal,
			BigDecimal totalAllAmount, BigDecimal totalAllAmountLoc, DynamicObject finBill) {
		// Each row's amount is detail total × rate / 100, rounded to the bill currency's
		// precision, and local amounts are capped by the detail local amount still unallocated.
		// Example: total 1000 with rates 30 and 70 gives 300 and 700.
		BigDecimal hundred = new BigDecimal(100);
		BigDecimal amountTotal = BigDecimal.ZERO;
		BigDecimal amountTotalLocal = BigDecimal.ZERO;
		int precision = getPrecision(finBill);
		int basePrecision = getBasePrecision(finBill);
		String entityName = finBill.getDataEntityType().getName();
		BillModel billModel = BillModelFactory.getModel(entityName);
		String quotation = finBill.getString(billModel.HEAD_QUOTATION);

		BigDecimal exchange = finBill.getBigDecimal(billModel.HEAD_EXCHANGERATE);
		for (int i = 0; i < dimePlanEntry.size(); i++) {
			DynamicObject entry = dimePlanEntry.get(i);
			BigDecimal priceTaxTotal;
			BigDecimal priceTaxTotalLocal;
			BigDecimal diffPriceTaxTotalLocal;
			BigDecimal rate = entry.getBigDecimal(billModel.P_RECORPAY_RATE);
			// A row with a null or zero rate gets zero amounts and adds nothing to the running
			// totals.
			if (rate == null || BigDecimal.ZERO.compareTo(rate) == 0) {
				priceTaxTotal = BigDecimal.ZERO;
				priceTaxTotalLocal = BigDecimal.ZERO;
			} else {
				// When the rates add up to exactly 100, the last row takes whatever the earlier
				// rows left, so the amounts add up to the detail total.
				if (rateTotal.compareTo(hundred) == 0 && i == dimePlanEntry.size() - 1) {
					priceTaxTotal = totalAllAmount.subtract(amountTotal);
					diffPriceTaxTotalLocal = totalAllAmountLoc.subtract(amountTotalLocal);
					// The product is positive only when the unallocated local amount is non-zero
					// and has the same sign as the detail local total.
					if (diffPriceTaxTotalLocal.multiply(totalAllAmountLoc).compareTo(BigDecimal.ZERO) > 0) {
						priceTaxTotalLocal = diffPriceTaxTotalLocal;
					} else {
						priceTaxTotalLocal = BigDecimal.ZERO;
						if (i >= 1) {
							DynamicObject upRowEntry = dimePlanEntry.get(i - 1);
							BigDecimal upRowPriceTaxLocal = upRowEntry.getBigDecimal(billModel.P_PLANPRICETAXLOC);
							upRowEntry.set(billModel.P_PLANPRICETAXLOC, upRowPriceTaxLocal);
							upRowEntry.set(billModel.P_UNPLANSETTLELOCAMT, upRowPriceTaxLocal);
						}
					}
				} else {
					priceTaxTotal = totalAllAmount.multiply(rate).divide(hundred, precision, RoundingMode.HALF_UP);
					priceTaxTotalLocal = getLocalAmt(priceTaxTotal, quotation, exchange, basePrecision);
					diffPriceTaxTotalLocal = totalAllAmountLoc.subtract(amountTotalLocal);

					// Once the unallocated local amount is zero or its sign has flipped, this row
					// gets no local amount.
					if (diffPriceTaxTotalLocal.multiply(totalAllAmountLoc).compareTo(BigDecimal.ZERO) <= 0) {
						priceTaxTotalLocal = BigDecimal.ZERO;
						if (i >= 1) {
							DynamicObject upRowEntry = dimePlanEntry.get(i - 1);
							BigDecimal upRowPriceTaxLocal = upRowEntry.getBigDecimal(billModel.P_PLANPRICETAXLOC);
							upRowEntry.set(billModel.P_PLANPRICETAXLOC, upRowPriceTaxLocal);
							upRowEntry.set(billModel.P_UNPLANSETTLELOCAMT, upRowPriceTaxLocal);
						}
					} else if (priceTaxTotalLocal.abs().compareTo(diffPriceTaxTotalLocal.abs()) >= 0) {
						priceTaxTotalLocal = diffPriceTaxTotalLocal;
					}
				}
			}
			// The running totals include this row, so the next row's remainder is measured against
			// them.
			amountTotal = amountTotal.add(priceTaxTotal);
			amountTotalLocal = amountTotalLocal.add(priceTaxTotalLocal);
			entry.set(billModel.P_PLANPRICETAX, priceTaxTotal);
			entry.set(billModel.P_UNPLANLOCKAMT, priceTaxTotal);
			entry.set(billModel.P_UNPLANSETTLEAMT, priceTaxTotal);
			entry.set(billModel.P_PLANPRICETAXLOC, priceTaxTotalLocal);
			entry.set(billModel.P_UNPLANSETTLELOCAMT, priceTaxTotalLocal);
		}

	}

	private static int getPrecision(DynamicObject finBill) {
		// Falls back to 2 decimals when the bill has no currency.
		int precision = 2;
		DynamicObject currency = finBill.getDynamicObject("currency");
		if (!ObjectUtils.isEmpty(currency)) { // 单据币别
			precision = currency.getInt("amtprecision");
		}
		return precision;
	}

	private static int getBasePrecision(DynamicObject finBill) {
		// Falls back to 2 decimals when the bill has no base currency.
		int basePrecision = 2;
		DynamicObject basecurrency = finBill.getDynamicObject("basecurrency");
		if (!ObjectUtils.isEmpty(basecurrency)) { // 单据本位币
			basePrecision = basecurrency.getInt("amtprecision");
		}
		return basePrecision;
	}

	/**
	 * 计算本位币
	 *
	 * @param amount    原币
	 * @param quotation 汇率采用
	 * @param exchange  汇率
	 * @param precision 精度
	 * @return 本位币金额
	 */
	private static BigDecimal getLocalAmt(BigDecimal amount, String quotation, BigDecimal exchange, int precision) {
		// A zero exchange rate yields zero at the given precision rather than dividing by zero. A
		// quotation of "1" divides by the rate, and any other value multiplies. Example: 100 at
		// rate 7 gives 700.00, or 14.29 when quotation is "1" with precision 2.
		if (BigDecimal.ZERO.compareTo(exchange) == 0) {
			return amount.multiply(BigDecimal.ZERO).setScale(precision, RoundingMode.HALF_UP);
		}
		if ("1".equals(quotation)) {
			return amount.divide(exchange, precision, RoundingMode.HALF_UP);
		}
		return amount.multiply(exchange).setScale(precision, RoundingMode.HALF_UP);
	}
}
