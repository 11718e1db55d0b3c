/*
 * Holds the settings for an account-ageing report query in one serializable object. Most fields
 * are plain values or lists set by callers. Three SumParam slots (RAW, SUM, TOTAL) are created
 * lazily by the private getSumParam(SumType) the first time one of the add methods needs them. The
 * public no-argument getters for those slots return whatever is stored at that moment and never
 * create one. Amount fields added through addStatisticalAmtField feed both the RAW and TOTAL
 * slots, while the addSum methods touch only SUM.
 */
package kd.fi.arapcommon.report.acctage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.report.SumParam.SumType;
import kd.sdk.annotation.SdkDeprecated;

public class PreAcctageRptParam implements Serializable {

	private static final long serialVersionUID = 9206623726855305114L;
	
	private List<Object> orgIds;
	private String asstactType;
	private List<Object> asstactPks;
	private List<Object> currencyIds;
	private Date queryDate;
	private String compareDateField;//比较日期
	/**
	 * Starts as an empty list, so getPaymentTypes returns null only after setPaymentTypes(null).
	 */
	private List<DynamicObject> paymentTypes = new LinkedList<>();

	/**
	 * RAW slot; it stays null until addStatisticalDimentions or addStatisticalAmtField first runs.
	 */
	private SumParam statisticalSumParam;
	private boolean isContainson;
	private boolean isShowbybill;
	private boolean isShowlocalamt;
	private SumParam sumParam;
	private String billEntity;
	/**
	 * There is no setter, so callers add conditions to the list returned by getFilters, which is
	 * this same instance.
	 */
	private List<QFilter> filters = new ArrayList<>();
	private boolean isHyperLinkClick;
	
	/**
	 * Nothing in this class derives these groups from the SumParam slots; they are only stored and
	 * returned.
	 */
	private List<AcctageGroup> groups;
	private List<kd.bos.algo.Field> groupFields;
	private SumParam totalSumParam;

	/**
	 * Defaults to true, unlike the other boolean switches, which start false.
	 */
	private boolean autoSum = true;
	
	/**
	 * 添加对报表进行统计原始数据的分组维度
	 * 
	 * @param groupByFields 分组维度
	 */
	@SdkDeprecated
	public void addStatisticalDimentions(String... groupByFields) {
		for (String field : groupByFields) {
			// Each call goes through getSumParam, so the first field creates the RAW slot and
			// later fields are added to that same instance.
			getSumParam(SumType.RAW).addGroupByField(field);
		}
	}

	/**
	 * 添加对报表进行统计原始数据的需要sum求和的列
	 * 
	 * @param fields 需要sum的列
	 */
	@SdkDeprecated
	public void addStatisticalAmtField(String... fields) {
		for (String field : fields) {
			// Each amount column is registered twice so the raw statistics and the total sum the
			// same columns. For example, addStatisticalAmtField("a", "b") creates the RAW and
			// TOTAL slots on the first pass and adds a, then b, to each.
			getSumParam(SumType.RAW).addSummaryField(field);
			getSumParam(SumType.TOTAL).addSummaryField(field);
		}
	}

	/**
	 * 添加最后输出报表分组的维度
	 * 
	 * @param sumByFields 分组维度
	 */
	@SdkDeprecated
	public void addSumDimensions(String... sumByFields) {
		for (String field : sumByFields) {
			// Group-by fields for the final output go only to the SUM slot and leave RAW
			// untouched.
			getSumParam(SumType.SUM).addGroupByField(field);
		}

	}

	/**
	 * 添加需要最后输出报表sum求和的列
	 * 
	 * @param sumByAmtFields 需要sum的列
	 */
	@SdkDeprecated
	public void addSumAmtFields(String... sumByAmtFields) {
		for (String field : sumByAmtFields) {
			getSumParam(SumType.SUM).addSummaryField(field);
		}

	}

	/**
	 * Lazily creates the slot for the given type, built with that type, and stores it in its
	 * field. Later calls return the same instance, so repeated add calls accumulate into one
	 * SumParam.
	 */
	private SumParam getSumParam(SumType sumType) {
		switch (sumType) {
		case RAW:
			if (statisticalSumParam == null) {
				statisticalSumParam = new SumParam(sumType);
			}
			return statisticalSumParam;
		case SUM:
			if (sumParam == null) {
				sumParam = new SumParam(sumType);
			}
			return sumParam;
		case TOTAL:
			if (totalSumParam == null) {
				totalSumParam = new SumParam(sumType);
			}
			return totalSumParam;
		default:
			// Reached for any SumType value other than RAW, SUM and TOTAL.
			throw new IllegalArgumentException("Unkonwn SumType:" + sumType);
		}
	}

	@SdkDeprecated
	public List<Object> getOrgIds() {
		return orgIds;
	}

	@SdkDeprecated
	public void setOrgIds(List<Object> orgIds) {
		this.orgIds = orgIds;
	}

	@SdkDeprecated
	public List<Object> getCurrencyIds() {
		return currencyIds;
	}

	@SdkDeprecated
	public void setCurrencyIds(List<Object> currencyIds) {
		this.currencyIds = currencyIds;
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
	public void setAsstactPks(List<Object> asstactPks) {
		this.asstactPks = asstactPks;
	}

	@SdkDeprecated
	public List<Object> getAsstactPks() {
		return asstactPks;
	}

	@SdkDeprecated
	public Date getQueryDate() {
		return queryDate;
	}

	/**
	 * This getter is named getIsHyperLinkClick, matching setIsHyperLinkClick rather than the
	 * is-prefix used by the other boolean getters.
	 */
	public boolean getIsHyperLinkClick() {
		return isHyperLinkClick;
	}

	@SdkDeprecated
	public void setIsHyperLinkClick(boolean isHyperLinkClick) {
		this.isHyperLinkClick = isHyperLinkClick;
	}

	@SdkDeprecated
	public void setQueryDate(Date queryDate) {
		this.queryDate = queryDate;
	}

	public List<AcctageGroup> getGroups() {
		return groups;
	}

	@SdkDeprecated
	public void setGroups(List<AcctageGroup> groups) {
		this.groups = groups;
	}

	public boolean isAutoSum() {
		return autoSum;
	}

	public void setAutoSum(boolean autoSum) {
		this.autoSum = autoSum;
	}

	@SdkDeprecated
	public List<QFilter> getFilters() {
		return filters;
	}
	
	@SdkDeprecated
	public SumParam getStatisticalSumParam() {
		return statisticalSumParam;
	}

	@SdkDeprecated
	public SumParam getSumParam() {
		return sumParam;
	}

	@SdkDeprecated
	public SumParam getTotalSumParam() {
		return totalSumParam;
	}

	/**
	 * Replaces the TOTAL slot, so later addStatisticalAmtField calls add to the new instance.
	 * Passing null makes the next add create a fresh one.
	 */
	public void setTotalSumParam(SumParam totalSumParam) {
		this.totalSumParam = totalSumParam;
	}

	@SdkDeprecated
	public List<DynamicObject> getPaymentTypes() {
		return paymentTypes;
	}

	@SdkDeprecated
	public void setPaymentTypes(List<DynamicObject> paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	@SdkDeprecated
	public String getCompareDateField() {
		return compareDateField;
	}

	@SdkDeprecated
	public void setCompareDateField(String compareDateField) {
		this.compareDateField = compareDateField;
	}

	@SdkDeprecated
	public boolean isContainson() {
		return isContainson;
	}

	@SdkDeprecated
	public void setContainson(boolean isContainson) {
		this.isContainson = isContainson;
	}

	@SdkDeprecated
	public boolean isShowbybill() {
		return isShowbybill;
	}

	@SdkDeprecated
	public void setShowbybill(boolean isShowbybill) {
		this.isShowbybill = isShowbybill;
	}

	@SdkDeprecated
	public boolean isShowlocalamt() {
		return isShowlocalamt;
	}

	@SdkDeprecated
	public void setShowlocalamt(boolean isShowlocalamt) {
		this.isShowlocalamt = isShowlocalamt;
	}

	@SdkDeprecated
	public String getBillEntity() {
		return billEntity;
	}

	@SdkDeprecated
	public void setBillEntity(String billEntity) {
		this.billEntity = billEntity;
	}

	public List<Field> getGroupFields() {
		return groupFields;
	}

	@SdkDeprecated
	public void setGroupFields(List<Field> groupFields) {
		this.groupFields = groupFields;
	}

}
