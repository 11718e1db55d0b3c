/*
 * Holds the options for a manual settlement run: whether it settles whole receipts and payments,
 * whether the auxiliary item and currency must match, self-first and single-bill matching,
 * cross-currency matching, the settling organization's key, a settlement-entry option and the
 * pre-settlement date. All are plain values with no checks, and the booleans default to false.
 */
package kd.fi.arapcommon.vo;

import java.util.Date;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 手工结算参数
 */
public class ManualSettleParam {

	// 是否整收整付结算单
	private boolean total;
	
	// 辅助项目和原始币别是否相同
	private boolean asstAndCurSame;
	
	// 是否优先自动匹配本单结算
	private boolean settleSelfFirst;
	
	// 是否单笔结算
	private boolean singleSettle;
	
	// 是否找出币种不相同的单据进行匹配
	private boolean diffCurrencySettle;
	
	// 结算财务组织主键
	private Object orgPk;
	
	// 费用项目产品是否进入结算分录
	private int settleEntryParam;
	
	// 预结单日期
	private Date settleDate;

	public boolean isTotal() {
		return total;
	}

	@SdkDeprecated
	public void setTotal(boolean total) {
		this.total = total;
	}

	public boolean isAsstAndCurSame() {
		return asstAndCurSame;
	}
	
	public void setAsstAndCurSame(boolean asstAndCurSame) {
		this.asstAndCurSame = asstAndCurSame;
	}

	public boolean isSettleSelfFirst() {
		return settleSelfFirst;
	}

	@SdkDeprecated
	public void setSettleSelfFirst(boolean settleSelfFirst) {
		this.settleSelfFirst = settleSelfFirst;
	}

	public boolean isSingleSettle() {
		return singleSettle;
	}

	@SdkDeprecated
	public void setSingleSettle(boolean singleSettle) {
		this.singleSettle = singleSettle;
	}

	public boolean isDiffCurrencySettle() {
		return diffCurrencySettle;
	}

	@SdkDeprecated
	public void setDiffCurrencySettle(boolean diffCurrencySettle) {
		this.diffCurrencySettle = diffCurrencySettle;
	}

	/**
	 * Typed as Object, so the key keeps whatever type the caller stored; it is null until set.
	 */
	public Object getOrgPk() {
		return orgPk;
	}

	@SdkDeprecated
	public void setOrgPk(Object orgPk) {
		this.orgPk = orgPk;
	}

	/**
	 * Defaults to 0 when never set, and no range of values is enforced.
	 */
	public int getSettleEntryParam() {
		return settleEntryParam;
	}

	@SdkDeprecated
	public void setSettleEntryParam(int settleEntryParam) {
		this.settleEntryParam = settleEntryParam;
	}

	public Date getSettleDate() {
		return settleDate;
	}

	@SdkDeprecated
	public void setSettleDate(Date settleDate) {
		this.settleDate = settleDate;
	}
	
}
