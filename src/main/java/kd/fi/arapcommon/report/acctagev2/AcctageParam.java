/*
 * Carries the filter values, scenario keys and display switches for a version-two ageing query as
 * a serializable object. Fields are plain values with getters and setters, and lists are stored
 * and returned by reference, so a caller's later changes to a list show through. AbstractAcctage
 * reads the org, currency, asstact, bill type, unaudited and local-amount values when it builds
 * its filters. Its modifyBlock also sets recoverHistoryData to true.
 */
package kd.fi.arapcommon.report.acctagev2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.report.acctage.AcctageGroup;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class AcctageParam implements Serializable {

	private static final long serialVersionUID = 8748316599819601886L;

	/**
	 * 过滤参数：财务组织
	 */
	private List<Object> orgIds;

	/**
	 * 过滤参数：币别
	 */
	private List<Object> currencyIds;

	/**
	 * 过滤参数：核算维度类型
	 */
	private String asstactType;

	/**
	 * 过滤参数：核算维度
	 */
	private List<Object> asstactPks;

	/**
	 * 场景标识
	 */
	@Deprecated
	private String entity;

	/**
	 * 账龄场景
	 */
	private Set<String> entities;

	/**
	 * entryEntity
	 */
	private String entryName;

	/**
	 * 查询日期
	 */
	private Date queryDate;
	/**
	 * 比较日期字段
	 */
	private Pair<String, String> compareDateField;
	/**
	 * 过滤参数：单据类型
	 */
	private List<DynamicObject> billTypes = new LinkedList<>();

	/**
	 * 过滤参数：收付类型
	 */
	private String paymentType;

	/**
	 * 过滤参数：收付类型id
	 */
	private List<Object> paymentTypePks;

	/**
	 * 自定义过滤条件
	 */
	private List<QFilter> filters = new ArrayList<>(8);

	/**
	 * 是否超链接穿透
	 */
	private boolean isHyperLinkClick;

	/**
	 * 是否按历史数据还原单据引用的冲销单(原始单、收付款单、预付单、预收单、币别汇率调整单等)
	 */
	private boolean recoverHistoryData;

	/**
	 * 对账龄元数据的原始数据进行分组
	 */
	private List<AcctageGroup> groups;

	/**
	 * 是否显示本位币金额 默认不显示
	 */
	private boolean isShowLocalAmt;

	/**
	 * 是否显示单据明细 默认不显示
	 */
	private boolean isShowByBill;

	/**
	 * 是否包含未审核单据 默认不包含
	 */
	private boolean containsUnaudit;

	/**
	 * 是否仅筛选出存在金额的数据
	 */
	private boolean isOnlyContainsAmount;

	@SdkDeprecated
	public List<Object> getOrgIds() {
		return orgIds;
	}

	/**
	 * Stores the list itself. AbstractAcctage adds an org condition only when this list is
	 * non-null and non-empty.
	 */
	@SdkDeprecated
	public void setOrgIds(List<Object> orgIds) {
		this.orgIds = orgIds;
	}

	@SdkDeprecated
	public List<Object> getCurrencyIds() {
		return currencyIds;
	}

	/**
	 * An empty or null list means no currency condition is added to the bill or adjustment
	 * filters.
	 */
	@SdkDeprecated
	public void setCurrencyIds(List<Object> currencyIds) {
		this.currencyIds = currencyIds;
	}

	@SdkDeprecated
	public String getAsstactType() {
		return asstactType;
	}

	/**
	 * When this is empty, the bill filter falls back to the supplier, customer and user types and
	 * ignores asstactPks.
	 */
	@SdkDeprecated
	public void setAsstactType(String asstactType) {
		this.asstactType = asstactType;
	}

	@SdkDeprecated
	public List<Object> getAsstactPks() {
		return asstactPks;
	}

	/**
	 * In the bill filter these pks apply only together with an asstact type; in the adjustment
	 * filter they apply on their own.
	 */
	public void setAsstactPks(List<Object> asstactPks) {
		this.asstactPks = asstactPks;
	}

	@Deprecated
	public String getEntity() {
		return entity;
	}

	@Deprecated
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Set<String> getEntities() {
		return entities;
	}

	/**
	 * Holds a set of scenario keys, separate from the single deprecated entity value; neither
	 * setter updates the other.
	 */
	@SdkDeprecated
	public void setEntities(Set<String> entities) {
		this.entities = entities;
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	@SdkDeprecated
	public Date getQueryDate() {
		return queryDate;
	}

	@SdkDeprecated
	public void setQueryDate(Date queryDate) {
		this.queryDate = queryDate;
	}

	@SdkDeprecated
	public List<DynamicObject> getBillTypes() {
		return billTypes;
	}

	/**
	 * Replacing the default empty list with null or an empty list both leave the bill filter
	 * without a bill-type condition.
	 */
	@SdkDeprecated
	public void setBillTypes(List<DynamicObject> billTypes) {
		this.billTypes = billTypes;
	}

	public String getPaymentType() {
		return paymentType;
	}

	@SdkDeprecated
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public List<Object> getPaymentTypePks() {
		return paymentTypePks;
	}

	public void setPaymentTypePks(List<Object> paymentTypePks) {
		this.paymentTypePks = paymentTypePks;
	}

	public List<QFilter> getFilters() {
		return filters;
	}

	/**
	 * Replaces the default list of eight initial capacity, and getFilters then returns the
	 * caller's list.
	 */
	public void setFilters(List<QFilter> filters) {
		this.filters = filters;
	}

	public boolean isHyperLinkClick() {
		return isHyperLinkClick;
	}

	@SdkDeprecated
	public void setHyperLinkClick(boolean isHyperLinkClick) {
		this.isHyperLinkClick = isHyperLinkClick;
	}

	@SdkDeprecated
	public boolean isRecoverHistoryData() {
		return recoverHistoryData;
	}

	/**
	 * AbstractAcctage.modifyBlock sets this to true before it builds the block, which overrides
	 * any value set earlier.
	 */
	@SdkDeprecated
	public void setRecoverHistoryData(boolean recoverHistoryData) {
		this.recoverHistoryData = recoverHistoryData;
	}

	public List<AcctageGroup> getGroups() {
		return groups;
	}

	@SdkDeprecated
	public void setGroups(List<AcctageGroup> groups) {
		this.groups = groups;
	}

	/**
	 * Wraps the field name and its alias in a mutable pair; getCompareDateField returns null until
	 * this has been called.
	 */
	@SdkDeprecated
	public void setCompareDateField(String field, String alias) {
		this.compareDateField = new MutablePair<>(field, alias);
	}

	public Pair<String, String> getCompareDateField() {
		return compareDateField;
	}

	@SdkDeprecated
	public boolean isShowLocalAmt() {
		return isShowLocalAmt;
	}

	/**
	 * When false, AbstractAcctage.getAdjExchFilter returns null instead of building the
	 * adjustment-bill filter.
	 */
	@SdkDeprecated
	public void setShowLocalAmt(boolean isShowLocalAmt) {
		this.isShowLocalAmt = isShowLocalAmt;
	}

	public boolean isShowByBill() {
		return isShowByBill;
	}

	@SdkDeprecated
	public void setShowByBill(boolean isShowByBill) {
		this.isShowByBill = isShowByBill;
	}

	public boolean isContainsUnaudit() {
		return containsUnaudit;
	}

	/**
	 * When true, the bill filter accepts status B or C; when false, it accepts C only.
	 */
	@SdkDeprecated
	public void setContainsUnaudit(boolean containsUnaudit) {
		this.containsUnaudit = containsUnaudit;
	}

	public boolean isOnlyContainsAmount() {
		return isOnlyContainsAmount;
	}

	@SdkDeprecated
	public void setOnlyContainsAmount(boolean isOnlyContainsAmount) {
		this.isOnlyContainsAmount = isOnlyContainsAmount;
	}



}
