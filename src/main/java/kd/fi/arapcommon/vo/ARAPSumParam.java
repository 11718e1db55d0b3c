/*
 * Carries the filter options for an accounts receivable and payable summary: organizations, an
 * auxiliary accounting item type with its items, currencies, a start and stop date, a bill scope,
 * and flags for unaudited bills, detail rows, main-currency display and hiding zero or empty
 * balances. It only stores what a caller sets and does no checking, so every field stays null or
 * false until set.
 */
package kd.fi.arapcommon.vo;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 应收应付汇总参数
 */
public class ARAPSumParam {

	// 组织
	private DynamicObjectCollection orgs;

	// 辅助核算项目类型
	private String asstactType;

	// 辅助核算项目
	private DynamicObjectCollection asstact;
	// 币别
	private DynamicObjectCollection currencys;

	// 日期
	private Date startDate;
	/**
	 * End of the range that begins at startDate; nothing here checks that it falls on or after
	 * startDate, or that either date is set.
	 */
	private Date stopDate;

	// 单据范围
	private String billScope;

	// 是否包含未审核单据
	private boolean includUnAudit;

	// 是否明细
	private boolean isdetail;

	// 不显示余额0
	private boolean notShowZero;

	// 不显示余额为空
	private boolean notShowNull;

	// 既不显示余额为0也不显示余额为空
	private boolean notShowNullAndZero;

	/**
	 * Defaults to false. Like the balance flags above, it is stored on its own, so
	 * notShowNullAndZero is not derived from notShowZero and notShowNull and has to be set
	 * separately.
	 */
	private boolean showMainCurrency;

	/**
	 * Held by reference: the getter returns the same list the setter received, so later changes a
	 * caller makes to that list show up here too.
	 */
	private List<Long> cusAndPusPks;

	public List<Long> getCusAndPusPks() {
		return cusAndPusPks;
	}

	public void setCusAndPusPks(List<Long> cusAndPusPks) {
		this.cusAndPusPks = cusAndPusPks;
	}

	@SdkDeprecated
	public DynamicObjectCollection getOrgs() {
		return orgs;
	}

	@SdkDeprecated
	public void setOrgs(DynamicObjectCollection orgs) {
		this.orgs = orgs;
	}

	@SdkDeprecated
	public String getAsstactType() {
		return asstactType;
	}

	@SdkDeprecated
	public void setAsstactType(String asstactType) {
		this.asstactType = asstactType;
	}

	@SdkDeprecated
	public DynamicObjectCollection getAsstact() {
		return asstact;
	}

	@SdkDeprecated
	public void setAsstact(DynamicObjectCollection asstact) {
		this.asstact = asstact;
	}

	@SdkDeprecated
	public DynamicObjectCollection getCurrencys() {
		return currencys;
	}

	@SdkDeprecated
	public void setCurrencys(DynamicObjectCollection currencys) {
		this.currencys = currencys;
	}

	@SdkDeprecated
	public Date getStartDate() {
		return startDate;
	}

	@SdkDeprecated
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@SdkDeprecated
	public Date getStopDate() {
		return stopDate;
	}

	@SdkDeprecated
	public void setStopDate(Date stopDate) {
		this.stopDate = stopDate;
	}

	public String getBillScope() {
		return billScope;
	}

	@SdkDeprecated
	public void setBillScope(String billScope) {
		this.billScope = billScope;
	}

	public boolean isIncludUnAudit() {
		return includUnAudit;
	}

	@SdkDeprecated
	public void setIncludUnAudit(boolean includUnAudit) {
		this.includUnAudit = includUnAudit;
	}

	public boolean isIsdetail() {
		return isdetail;
	}

	@SdkDeprecated
	public void setIsdetail(boolean isdetail) {
		this.isdetail = isdetail;
	}

	@SdkDeprecated
	public boolean isNotShowZero() {
		return notShowZero;
	}

	@SdkDeprecated
	public void setNotShowZero(boolean notShowZero) {
		this.notShowZero = notShowZero;
	}

	@SdkDeprecated
	public boolean isNotShowNull() {
		return notShowNull;
	}

	@SdkDeprecated
	public void setNotShowNull(boolean notShowNull) {
		this.notShowNull = notShowNull;
	}

	@SdkDeprecated
	public boolean isNotShowNullAndZero() {
		return notShowNullAndZero;
	}

	@SdkDeprecated
	public void setNotShowNullAndZero(boolean notShowNullAndZero) {
		this.notShowNullAndZero = notShowNullAndZero;
	}

	@SdkDeprecated
	public boolean isShowMainCurrency() {
		return showMainCurrency;
	}

	@SdkDeprecated
	public void setShowMainCurrency(boolean showMainCurrency) {
		this.showMainCurrency = showMainCurrency;
	}
}
