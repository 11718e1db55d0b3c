/*
 * Picks the bill provider for each side of a manual settlement from the settle relation string in
 * the parameter object. getMainBillProvider chooses the source of the main bills, and
 * getAsstBillProvider chooses the source of the bills they are settled against. Both return null
 * when the relation matches no branch. For self-settlement relations, both sides use the same
 * provider class but are given opposite amount signs. That sign is written into the caller's param
 * before the provider is constructed.
 */
package kd.fi.arapcommon.service.manualsettle;

import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.sdk.annotation.SdkDeprecated;

public class ManualSettleBillProviderFactory {

	/**
	 * A null or unknown relation fails every equals check and yields null. The cross relations
	 * differ by side: aparsettle starts from payable bills and arapsettle from receivable bills.
	 */
	@SdkDeprecated
	public static IManualSettleBillProvider getMainBillProvider(ManualProviderParam param) {

		IManualSettleBillProvider provider = null;
		String settleRelation = param.getSettleRelation();
		if (SettleRelationEnum.APPAYSETTLE.getValue().equals(settleRelation) || SettleRelationEnum.APARSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleFinApBillProvider(param);
		} else if (SettleRelationEnum.RECSETTLE.getValue().equals(settleRelation) || SettleRelationEnum.ARAPSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleFinArBillProvider(param);
		} else if (SettleRelationEnum.BADDEBTRECOVERY.getValue().equals(settleRelation)) {
			provider = new ManualSettleLossBillProvider(param);
		} else if (SettleRelationEnum.RECPAYSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleRecBillProvider(param);
		} else if (SettleRelationEnum.PAYRECSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettlePayBillProvider(param);
		} else if (SettleRelationEnum.ARPAYSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleFinArRedBillProvider(param);
		} else if (SettleRelationEnum.APRECSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleFinApRedBillProvider(param);
		} else if (SettleRelationEnum.APSELF.getValue().equals(settleRelation)) {
			// On the main side, self settlement takes only bills whose unsettled amount is above
			// zero (filterType 1 means >). These pair with the negative bills the assist side
			// selects for the same relation.
			param.setFilterType(1);
			provider = new ManualSettleFinApBillProvider(param);
		} else if (SettleRelationEnum.PAYSELF.getValue().equals(settleRelation)) {
			param.setFilterType(1);
			provider = new ManualSettlePayBillProvider(param);
		} else if (SettleRelationEnum.ARSELF.getValue().equals(settleRelation)) {
			param.setFilterType(1);
			provider = new ManualSettleFinArBillProvider(param);
		} else if (SettleRelationEnum.RECSELF.getValue().equals(settleRelation)) {
			param.setFilterType(1);
			provider = new ManualSettleRecBillProvider(param);
		} else if(SettleRelationEnum.RECCLEARINGSETTLE.getValue().equals(settleRelation)){
			// 待核销条件为<>
			param.setFilterType(0);
			provider = new ManualSettleRecBillProvider(param);
		} else if(SettleRelationEnum.PAYCLEARINGSETTLE.getValue().equals(settleRelation)){
			// 待核销条件为<>
			param.setFilterType(0);
			provider = new ManualSettlePayBillProvider(param);
		}
		return provider;
	}

	/**
	 * Mirror of getMainBillProvider for the opposite side. The clearing relations have no branch
	 * here and return null. Relations without a setFilterType call keep the value the param
	 * already holds, which is 0 by default.
	 */
	@SdkDeprecated
	public static IManualSettleBillProvider getAsstBillProvider(ManualProviderParam param) {

		IManualSettleBillProvider provider = null;
		String settleRelation = param.getSettleRelation();
		if (SettleRelationEnum.APPAYSETTLE.getValue().equals(settleRelation) || SettleRelationEnum.RECPAYSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettlePayBillProvider(param);
		} else if (SettleRelationEnum.ARAPSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleFinApBillProvider(param);
		} else if (SettleRelationEnum.APARSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleFinArBillProvider(param);
		} else if (SettleRelationEnum.RECSETTLE.getValue().equals(settleRelation) || SettleRelationEnum.BADDEBTRECOVERY.getValue().equals(settleRelation) || SettleRelationEnum.PAYRECSETTLE.getValue().equals(settleRelation)) {
			provider = new ManualSettleRecBillProvider(param);
		} else if (SettleRelationEnum.ARPAYSETTLE.getValue().equals(settleRelation)) {
			// For arpaysettle, filterType 1 limits the fund-side provider to amounts greater than
			// zero.
			param.setFilterType(1);
			provider = new ManualSettlePayFundBillProvider(param);
		} else if (SettleRelationEnum.APRECSETTLE.getValue().equals(settleRelation)) {
			param.setFilterType(1);
			provider = new ManualSettleRecFundBillProvider(param);
		} else if (SettleRelationEnum.APSELF.getValue().equals(settleRelation)) {
			// -1 is neither 0 nor 1, so providers compare with <. For apself, the main side
			// therefore gets positive payable bills and this side gets negative bills of the same
			// entity.
			param.setFilterType(-1);
			provider = new ManualSettleFinApBillProvider(param);
		} else if (SettleRelationEnum.PAYSELF.getValue().equals(settleRelation)) {
			param.setFilterType(-1);
			provider = new ManualSettlePayBillProvider(param);
		} else if (SettleRelationEnum.ARSELF.getValue().equals(settleRelation)) {
			param.setFilterType(-1);
			provider = new ManualSettleFinArBillProvider(param);
		} else if (SettleRelationEnum.RECSELF.getValue().equals(settleRelation)) {
			param.setFilterType(-1);
			provider = new ManualSettleRecBillProvider(param);
		}
		return provider;
	}
}
