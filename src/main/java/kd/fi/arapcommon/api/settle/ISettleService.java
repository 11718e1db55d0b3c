/*
 * Declares the settlement entry points that scripts can call through the KSObject and KSMethod
 * annotations, all returning a SettleResult. The settle overloads take no amounts: each one names
 * a bill or a set of bills, with optional dateProp and entityKey arguments, or takes a
 * NoAssignSettleParam. The assignSettle overloads also carry local and original amounts and can
 * name one detail row on each side, or take an AssignSettleParam. The interface has no state, and
 * its calls need no set order.
 */
package kd.fi.arapcommon.api.settle;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.fi.arapcommon.api.param.AssignSettleParam;
import kd.fi.arapcommon.api.param.NoAssignSettleParam;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.sdk.annotation.SdkDeprecated;

@KSObject
@SdkDeprecated
public interface ISettleService {

	/**
	 * Smallest single-bill form: one org, one settled bill id and one settling user id, with no
	 * date property or entity key.
	 */
	@KSMethod
	SettleResult settle(long orgId, long settledBillId, long settleUserId);

	@KSMethod
	SettleResult settle(long orgId, long settledBillId, String dateProp, long settleUserId);

	@KSMethod
	SettleResult settle(long orgId, String entityKey, long settledBillId, String dateProp, long settleUserId);

	/**
	 * Batch form: a set of settled bill ids is matched against a set of settling user ids instead
	 * of single values.
	 */
	@KSMethod
	SettleResult settle(long orgId, Set<Long> settledBillIds, Set<Long> settleUserIds);

	@KSMethod
	SettleResult settle(long orgId, Set<Long> settledBillIds, String dateProp, Set<Long> settleUserIds);

	@KSMethod
	SettleResult settle(long orgId, String entityKey, Set<Long> settledBillIds, String dateProp,
			Set<Long> settleUserIds);

	/**
	 * Carries the same kind of inputs as the other settle overloads, packed into one parameter
	 * object.
	 */
	@KSMethod
	SettleResult settle(NoAssignSettleParam noAssignSettleParam);
	
	/**
	 * Settles a fixed amount, given both as a local-currency amount and as an original amount,
	 * rather than leaving the amount open as the settle overloads do.
	 */
	@KSMethod
	SettleResult assignSettle(long orgId, long settledBillId, BigDecimal settledLocalAmt, long settledUserId, BigDecimal settledAmt);

	@KSMethod
	SettleResult assignSettle(long orgId, long settledBillId, BigDecimal settledLocalAmt, String dateProp, long settledUserId, BigDecimal settledAmt);

	@KSMethod
	SettleResult assignSettle(long orgId, String entityKey, long settledBillId, BigDecimal settledLocalAmt, String dateProp, long settledUserId, BigDecimal settledAmt);

	/**
	 * Detail-level form: settledDetailId and beSettledDetailId name the row on each side that the
	 * two amounts apply to.
	 */
	@KSMethod
	SettleResult assignSettle(long orgId, long settledBillId, long settledDetailId, BigDecimal localBeSettleAmt,
			long settledUserId, long beSettledDetailId, BigDecimal beSettleAmt);
	
	@KSMethod
	SettleResult assignSettle(long orgId, long settledBillId, long settledDetailId, BigDecimal localBeSettleAmt,
			String dateProp, long settledUserId, long beSettledDetailId, BigDecimal beSettleAmt);
	
	@KSMethod
	SettleResult assignSettle(long orgId, String entityKey, long settledBillId, long settledDetailId, BigDecimal localBeSettleAmt,
			String dateProp, long settledUserId, long beSettledDetailId, BigDecimal beSettleAmt);

	/**
	 * 被结算单整单结算方法。
	 *
	 * @param assignSettleParam 被结算单参数
	 * @return settle结算结果
	 */
	@KSMethod
	@SdkDeprecated
	SettleResult assignSettle(AssignSettleParam assignSettleParam);

}
