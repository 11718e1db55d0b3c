package kd.fi.arapcommon.api.settle;

import java.util.Date;
import java.util.Set;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Script-visible service that rewrites the settlement date of existing settlements, chosen by
 * settlement sequence number, bill ID or bill number within one organization.
 */
@KSObject
@SdkDeprecated
public interface IUpdateSettleDateService {

	/**
	 * 按结算序号更新结算日期
	 * @param orgId:业务组织id
	 * @param settleIds:结算序号set
	 * @param settleDate：需要更新的结算日期
	 */
	@KSMethod
	void updateSettleDate(long orgId, Set<Long> settleIds,Date settleDate);
	
	/**
	 * 按单据id更新结算日期
	 * @param orgId:业务组织id
	 * @param billIds:单据id
	 * @param settleDate：需要更新的结算日期
	 */
	@KSMethod
	void updateSettleDateByBillId(long orgId, Set<Long> billIds,Date settleDate);
	
	/**
	 *  按单据编号更新结算日期
	 * @param orgId:业务组织id
	 * @param billNos:单据编号
	 * @param settleDate：需要更新的结算日期
	 */
	@KSMethod
	void updateSettleDateByBillNo(long orgId,Set<String> billNos,Date settleDate);
}
