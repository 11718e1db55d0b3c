/*
 * Names the keys of the asynchronous execution service components for AR and AP. They cover
 * verify, unverify, settle, written-off and audit actions, plus variants with suffixes for
 * particular source bills and calculation calls. Only constants are declared here; no lookup or
 * validation happens in this class.
 */
package kd.fi.arapcommon.consts;

/**
 * 所有异步服务执行组件服务
 *
 */
public class ECServiceConsts {
	
	/**
	 * The base verify, unverify, settle and written-off keys come in matching ap_ and ar_ pairs.
	 * AP_BUS_AUDIT has no AR counterpart.
	 */
	public static final String AP_VERIFY= "ap_verify";

	public static final String AP_UNVERIFY = "ap_unverify";

	public static final String AP_BUS_AUDIT = "ap_bus_audit";

	public static final String AR_VERIFY= "ar_verify";

	public static final String AR_UNVERIFY= "ar_unverify";

	public static final String AP_SETTLE= "ap_settle";

	public static final String AR_SETTLE = "ar_settle";

	public static final String AP_WRITTENOFF = "ap_writtenoff";

	public static final String AR_WRITTENOFF = "ar_writtenoff";

	// 采购入库核销采购入库
	public static final String AP_VERIFY_WBPUR = "ap_verify_wbpur";

	// 成本计算单-计算
	public static final String AP_VERIFY_WBSMCPUR = "ap_verify_wbsmcpur";

	// ap_verify_单据BOS
	public static final String AP_VERIFY_INVOKECAL = "ap_verify_invokecal";

	/**
	 * Shares its wbpur suffix with AP_VERIFY_WBPUR above.
	 */
	public static final String AP_UNVERIFY_WBPUR = "ap_unverify_wbpur";

	// 消除调整单
	public static final String AP_UNVERIFY_WBSMCPUR = "ap_unverify_wbsmcpur";

	/**
	 * Uses the wbsal suffix on the AR side, where AP uses wbpur, and pairs with AR_UNVERIFY_WBSAL
	 * below.
	 */
	public static final String AR_VERIFY_WBSAL = "ar_verify_wbsal";

	// ar_verify_单据BOS
	public static final String AR_VERIFY_INVOKECAL = "ar_verify_invokecal";

	public static final String AR_UNVERIFY_WBSAL = "ar_unverify_wbsal";

	/**
	 * Settle variants add a source suffix to ap_settle or ar_settle. The wborder and wbconm
	 * suffixes exist on both sides; wbscpoorder and wbfee exist only for AP.
	 */
	public static final String AP_SETTLE_WBORDER = "ap_settle_wborder";

	// 合同生成应付单
	public static final String AP_SETTLE_WBCONM = "ap_settle_wbconm";

	public static final String AR_SETTLE_WBORDER = "ar_settle_wborder";

	// 合同生成应收单
	public static final String AR_SETTLE_WBCONM = "ar_settle_wbconm";

	public static final String AP_SETTLE_WBSCPOORDER = "ap_settle_wbscpoorder";

	// 采购费用结算费用
	public static final String AP_SETTLE_WBFEE = "ap_settle_wbfee";

	/**
	 * Has no AR counterpart; the invokecal suffix also appears on the verify keys of both sides.
	 */
	public static final String AP_REVALUATION_INVOKECAL = "ap_revaluation_invokecal";

	// ap_employinvcloud
	public static final String AP_EMPLOYINVCLOUD = "ap_employinvcloud";

	// ap_pullinvimage
	public static final String AP_PULLINVIMAGE = "ap_pullinvimage";

	// ap_updatetaxdeduction
	public static final String AP_UPDATETAXDEDUCTION = "ap_updatetaxdeduction";

	// ap_synchrocloud
	public static final String AP_SYNCHROCLOUD = "ap_synchrocloud";
}
