/*
 * Sets up the written-off reversal of payable business bills ("ap_busbill") from payable finance
 * bills ("ap_finapbill"). initBusWoffParam fills the inherited busWoffParam, finModel and busModel
 * fields for the given bill ids in WRITTENOFF mode. initMatchSelector picks a matching service
 * from the reversal-mode string. getValidatorError supplies the message used when un-auditing
 * would re-occupy more unreversed quantity or amount than the estimated payable has left.
 */
package kd.fi.arapcommon.service.buswoff;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.model.BillModelFactory;
import kd.fi.arapcommon.model.BusBillModel;
import kd.fi.arapcommon.model.FinBillModel;
import kd.fi.arapcommon.service.bus.WoffModeEnum;

public class BusWrittenOffWoffFromFinap extends AbstractBusWrittenOffWoff{

	@Override
	protected void initBusWoffParam(Set<Long> billIds) {
		// The finance entity comes first and the business entity second, in WRITTENOFF mode; the
		// numeric string is passed through unchanged.
		busWoffParam = new BusWoffParam("ap_finapbill",
				"ap_busbill",
				billIds,
				"712748085842822144",
				WoffModeEnum.WRITTENOFF);
		// The casts assume the factory returns a FinBillModel for the finance key and a
		// BusBillModel for the business key; otherwise a ClassCastException is thrown here.
		finModel = (FinBillModel) BillModelFactory.getModel("ap_finapbill");
		busModel = (BusBillModel) BillModelFactory.getModel("ap_busbill");
	}

	/**
	 * 按冲回模式初始化匹配选择器
	 * @param woffMode 模式
	 * @param finMatchFields 财务单据匹配字段
	 * @param busMatchFields 业务单据匹配字段
	 */
	@Override
	public void initMatchSelector(String woffMode,List<String> finMatchFields,List<String> busMatchFields) {
		AbstractBusWoffService busWoffService = null;
		// Each known mode maps to one service instance; an unknown mode leaves busWoffService
		// null, and a null mode makes the string switch throw NullPointerException.
		switch (woffMode) {
			case "direct":
				busWoffService = new BusBotpWoffFromFinap();
				break;
			case "samesource":
				busWoffService = new BusSameSourceWoffFromFinap();
				break;
			case "corebill":
				busWoffService = new BusCoreBillWoffFromFinap();
				break;
			// 集团核心单据
			case "groupcorebill":
				busWoffService = new BusGroupWoffFromFinap();
				break;
		}
		// Unknown modes are skipped silently, so no selector is initialised and no error is
		// raised.
		if (busWoffService != null){
			busWoffService.initMatchSelector(finMatchFields,busMatchFields);
		}
	}

	@Override
	String getValidatorError() {
		// "%1$s" is left unformatted here, so the caller must fill it with the bill reference.
		return ResManager.loadKDString("反审核会重新占用暂估应付单“%1$s”的“未冲回数量”与“未冲回金额”，额度不足，反审核失败。","BusWrittenOffWoffFromFinap_0","fi-arapcommon",new Object[0]);
	}
}
