/*
 * Does the receivable-side counterpart of the payable written-off reversal, reversing "ar_busbill"
 * business bills from "ar_finarbill" finance bills. initBusWoffParam fills the inherited parameter
 * and the two model fields for the given ids in WRITTENOFF mode. initMatchSelector maps a mode
 * string to a matching service, with one more mode, "prepaid", than the payable side.
 * getValidatorError gives the un-audit failure message about the estimated receivable's unreversed
 * quantity and amount.
 */
package kd.fi.arapcommon.service.buswoff;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.model.BusBillModel;
import kd.fi.arapcommon.model.FinBillModel;
import kd.fi.arapcommon.service.bus.WoffModeEnum;

public class BusWrittenOffWoffFromFinar extends AbstractBusWrittenOffWoff{

	@Override
	protected void initBusWoffParam(Set<Long> billIds) {
		// The finance entity comes before the business entity, with WRITTENOFF as the mode; the
		// numeric string is passed through as given.
		busWoffParam = new BusWoffParam("ar_finarbill",
				"ar_busbill",
				billIds,
				"697561685841434624",
				WoffModeEnum.WRITTENOFF);
		// The casts rely on the factory returning the finance and business model types for these
		// keys; a mismatch fails here with ClassCastException.
		finModel = (FinBillModel) BillModelFactory.getModel("ar_finarbill");
		busModel = (BusBillModel) BillModelFactory.getModel("ar_busbill");
	}

	/**
	 * 按冲回模式初始化匹配选择器
	 * @param woffMode 模式
	 * @param finMatchFields 财务单据匹配字段
	 * @param busMatchFields 业务单据匹配字段
	 */
	@Override
	protected void initMatchSelector(String woffMode,List<String> finMatchFields,List<String> busMatchFields) {
		AbstractBusWoffService busWoffService = null;
		// A null woffMode throws NullPointerException from the string switch; any unlisted mode
		// falls to the empty default and leaves the service null.
		switch (woffMode) {
			case "direct":
				busWoffService = new BusBotpWoffFromFinar();
				break;
			case "samesource":
				busWoffService = new BusSameSourceWoffFromFinar();
				break;
			case "corebill":
				busWoffService = new BusCoreBillWoffFromFinar();
				break;
			// 集团核心单据
			case "groupcorebill":
				busWoffService = new BusGroupWoffFromFinar();
				break;
			// 预收
			case "prepaid":
				// "prepaid" exists only on the receivable side, and the class name here spells
				// "FinAr" with a capital R.
				busWoffService = new BusPrepaidWoffFromFinAr();
				break;
			default:
		}
		// With no service chosen, the match fields are ignored and nothing is reported.
		if (busWoffService != null){
			busWoffService.initMatchSelector(finMatchFields,busMatchFields);
		}
	}

	@Override
	String getValidatorError() {
		// The caller formats "%1$s" with the estimated receivable's identifier.
		return ResManager.loadKDString("反审核会重新占用暂估应收单“%1$s”的“未冲回数量”与“未冲回金额”，额度不足，反审核失败。","BusWrittenOffWoffFromFinar_0","fi-arapcommon",new Object[0]);
	}
}
