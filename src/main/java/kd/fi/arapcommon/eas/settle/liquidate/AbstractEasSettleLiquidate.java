/*
 * Turns an EAS settlement record into a new AP or AR liquidation bill and links the two.
 * preProcessEasRecord gets a bill from createLiquidateBill, copies each record row into a bill
 * entry, and passes the bill to the makeup helper. It then appends one back-reference row per bill
 * entry to the record's own entry, and queues the bill in the context's save map under its entity
 * name. Subclasses only decide which record row is the main side. The record context is the shared
 * state: it supplies every id and collects the bills to save.
 */
package kd.fi.arapcommon.eas.settle.liquidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.eas.helper.EasSettleBillInfoMakeupHelper;
import kd.fi.arapcommon.eas.settle.AbstractEasSettleAnalysis;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.vo.EasSettleRecordContext;

/**
 * 根据EAS结算信息尝试生成成立单
 */
public abstract class AbstractEasSettleLiquidate extends AbstractEasSettleAnalysis {

	@Override
	protected String getSettleRelation(DynamicObject easSettleRecord) {
		// The relation code is read straight from the record, the same field createLiquidateBill
		// uses to pick the bill type.
		return easSettleRecord.getString("settlerelation");
	}

	@Override
	protected void preProcessEasRecord(DynamicObject easSettleRecord, EasSettleRecordContext recordContext) {
		//收付通结算记录，作为应收付款成立单成立，需要重新生成一张成立单，并把该行加入到成立单中,收付通结算记录本行作为关联的来源记录
		DynamicObject liquidateBill = createLiquidateBill(easSettleRecord, recordContext);
		DynamicObjectCollection entryEntity = liquidateBill.getDynamicObjectCollection("entryentity");
		// Any entries the new bill already holds are dropped, so bill entries match record rows
		// one to one, which the back-reference loop below relies on.
		entryEntity.clear();
		DynamicObjectCollection entry = easSettleRecord.getDynamicObjectCollection("entry");
		for (DynamicObject easRow : entry) {
			DynamicObject newRow = entryEntity.addNew();
			// Each bill row gets a fresh key from the context, which later becomes e_billentryid
			// on the matching back-reference row.
			newRow.set("id", recordContext.getUniqueKey());
			newRow.set("unsettleamt", easRow.getBigDecimal("e_settleamt"));
			newRow.set("e_lqdlocalamt", easRow.getBigDecimal("e_settleamtlocal"));
			newRow.set("sourcebillid",easRow.getLong("e_billid"));
			newRow.set("sourceentryid",easRow.getLong("e_billentryid"));
		}

		// Runs after the rows are filled and before the bill's currency, base currency and
		// exchange rate are read below.
		EasSettleBillInfoMakeupHelper.liquidateBillInfoMakeUp(liquidateBill,recordContext);

		// This is ap_liquidation or ar_liquidation; it serves both as e_billentity and as the
		// save-map key.
		String liquidateName = liquidateBill.getDataEntityType().getName();
		// A record with 2 rows ends with 4: its original two plus two pointing at the new bill,
		// with matching amounts.
		for (DynamicObject liquidateRow : entryEntity) {
			DynamicObject newCasRow = entry.addNew();
			newCasRow.set("e_billid",liquidateBill.get("id"));
			newCasRow.set("e_billentryid", liquidateRow.get("id"));
			newCasRow.set("e_billentity", liquidateName);
			newCasRow.set("e_currency", liquidateBill.get("currency"));
			newCasRow.set("e_basecurrency", liquidateBill.get("basecurrency"));
			newCasRow.set("e_exchangerate", liquidateBill.get("exchangerate"));
			newCasRow.set("e_settleamt", liquidateRow.get("unsettleamt"));
			newCasRow.set("e_settleamtlocal", liquidateRow.get("e_lqdlocalamt"));
		}

		Map<String,List<DynamicObject>> needSaveOtherBillsMap = recordContext.getNeedSaveOtherBillsMap();
		// The first bill of an entity type creates the list and the put stores it; later bills of
		// that type are added to the same list.
		List<DynamicObject> liquidateBills = needSaveOtherBillsMap.getOrDefault(liquidateName,new ArrayList<>(32));
		liquidateBills.add(liquidateBill);
		needSaveOtherBillsMap.put(liquidateName,liquidateBills);

	}

	private DynamicObject createLiquidateBill(DynamicObject easSettleRecord,EasSettleRecordContext recordContext) {
		String settleRelation = easSettleRecord.getString("settlerelation");
		// The first entity mapped to the relation sets the source bill type, so the relation must
		// map to at least one entity.
		String sourceBillType = SettleRelationEnum.getEntityByRelation(settleRelation).get(0);

		DynamicObject liquidateBill;
		// ap_finapbill or cas_paybill gives an ap_liquidation; any other type, such as
		// cas_recbill, gives an ar_liquidation.
		if("ap_finapbill".equals(sourceBillType) || "cas_paybill".equals(sourceBillType)) {
			liquidateBill = BusinessDataServiceHelper.newDynamicObject("ap_liquidation");
		} else {
			liquidateBill = BusinessDataServiceHelper.newDynamicObject("ar_liquidation");
		}

		// The bill id comes from the same unique key source as its rows and becomes e_billid on
		// the back-reference rows.
		liquidateBill.set("id",recordContext.getUniqueKey());
		liquidateBill.set("sourcebilltype", sourceBillType);
		liquidateBill.set("liquidater", easSettleRecord.get("creator"));
		liquidateBill.set("liquidationdate", easSettleRecord.get("settledate"));

		return liquidateBill;
	}
}
