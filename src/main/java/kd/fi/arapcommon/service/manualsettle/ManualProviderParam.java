/*
 * Mutable holder for the options a bill provider reads: organization, settle relation, field keys,
 * detail-line kind, amount sign filter, counterparty and display flags. The factory reads
 * settleRelation and may overwrite filterType before it builds a provider, so the provider
 * receives this same instance already adjusted.
 */
package kd.fi.arapcommon.service.manualsettle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 手工结算单据来源bill provider需要的参数
 */
public class ManualProviderParam {

	/**
	 * 组织
	 */
	private Object orgPk;

	/**
	 * 结算关系
	 */
	private String settleRelation;
	/**
	 * Null until setFields is called; the getter hands back the stored reference without copying
	 * it.
	 */
	private List<String> fields;
	/**
	 * 单据明细行类型
	 * 1:分录行
	 * 2:计划行
	 */
	private int settleEntryParam = 1;

	private int asstSettleEntryParam = 0;

	/**
	 * 待核销金额过滤方式
	 * 0:不等于0，1:大于0，其他:小于0
	 */
	private int filterType = 0;

	/**
	 * 往来户
	 */
	private DynamicObject asstact;

	/**
	 * When true with the appaysettle or recsettle relation, the payable or receivable provider
	 * also accepts bills in status B, not only C.
	 */
	private boolean submitSettle;

	/**
	 * Read by the providers' query filters: when false with the apself or arself relation, the
	 * header unsettled-amount condition is left out.
	 */
	private boolean totalDisplay;

	private boolean isOnlyShowPre;

	/**
	 * 是否主单据的单据
	 * 默认false
	 */
	private boolean main;

	public Object getOrgPk() {

		return orgPk;
	}
	@SdkDeprecated
	public void setOrgPk(Object orgPk) {

		this.orgPk = orgPk;
	}

	public List<String> getFields() {
	
		return fields;
	}
	@SdkDeprecated
	public void setFields(List<String> fields) {

		this.fields = fields;
	}

	public int getSettleEntryParam() {

		return settleEntryParam;
	}
	@SdkDeprecated
	public void setSettleEntryParam(int settleEntryParam) {

		this.settleEntryParam = settleEntryParam;
	}

	public int getFilterType() {
	
		return filterType;
	}

	/**
	 * No range check is made; any value other than 0 or 1 makes the providers compare with
	 * less-than, as with the factory's -1.
	 */
	public void setFilterType(int filterType) {
	
		this.filterType = filterType;
	}

	public DynamicObject getAsstact() {
		return asstact;
	}
	@SdkDeprecated
	public void setAsstact(DynamicObject asstact) {
		this.asstact = asstact;
	}

	public String getSettleRelation() {
		return settleRelation;
	}
	@SdkDeprecated
	public void setSettleRelation(String settleRelation) {
		this.settleRelation = settleRelation;
	}

	public boolean isSubmitSettle() {
		return this.submitSettle;
	}
	@SdkDeprecated
	public void setSubmitSettle(boolean submitSettle) {
		this.submitSettle = submitSettle;
	}
	@SdkDeprecated
	public boolean isTotalDisplay() {
		return this.totalDisplay;
	}
	@SdkDeprecated
	public void setTotalDisplay(boolean totalDisplay) {
		this.totalDisplay = totalDisplay;
	}

	public boolean isOnlyShowPre() {
		return isOnlyShowPre;
	}

	public void setOnlyShowPre(boolean onlyShowPre) {
		isOnlyShowPre = onlyShowPre;
	}

	public int getAsstSettleEntryParam() {
		return asstSettleEntryParam;
	}

	public void setAsstSettleEntryParam(int asstSettleEntryParam) {
		this.asstSettleEntryParam = asstSettleEntryParam;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}
}
