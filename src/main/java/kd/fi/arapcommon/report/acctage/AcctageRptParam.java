/*
 * Holds the settings for an aging report query: organizations, currencies, counterparty type and
 * keys, bill entity and entry, query date, filters, aging groups and bill types. It also collects
 * three summary setups. addStatisticalDimention and addStatisticalAmtField add (name, alias)
 * selectors and register the alias on the RAW SumParam. The addSum methods fill the SUM param, and
 * addTotalSumAmtFields fills the TOTAL param. getSumParam creates each SumParam on first use, so a
 * later setter replaces what the add methods collected, while add calls made after a setter extend
 * the object that was set.
 */
package kd.fi.arapcommon.report.acctage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.report.SumParam;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 账龄报表参数
 *
 */
public class AcctageRptParam implements Serializable{
    private static final long serialVersionUID = 9206623726855305114L;

    private List<Object> orgIds;

    private List<Object> currencyIds;

    private String asstactType;

    private List<Object> asstactPks;

    private String entity;

    private String entryName;

    private Date queryDate;

    /**
     * Starts as an empty list, so getFilters returns null only if setFilters is passed null.
     */
    private List<QFilter> filters = new ArrayList<>();

    // 是否报表超链接点击查询
    private boolean isHyperLinkClick;

    /**
     * 是否恢复历史数据
     */
    private boolean recoverHistoryData;

    /**
     * Stays null until setGroups is called; nothing here fills it.
     */
    private List<AcctageGroup> groups;

    /**
     * Defaults to true; only setAutoSum changes it.
     */
    private boolean autoSum = true;

    /**
     * Starts as a zero-length array, so callers can loop over it before any setter runs.
     */
    private Pair<String, String>[] analysisAmtFields = new Pair[0];

    /**
     * Ordered (name, alias) pairs, appended by addStatisticalDimention and by
     * addStatisticalAmtField when queryField is true.
     */
    private List<Pair<String, String>> selectors = new LinkedList<>();

    /**
     * Null until one of the setCompareDateField overloads is called.
     */
    private Pair<String, String> compareDateField;

    /**
     * Summary setup for SumType.RAW, created on first use by getSumParam or supplied through
     * setStatisticalSumParam.
     */
    private SumParam statisticalSumParam;

    /**
     * Summary setup for SumType.SUM, created on first use by addSumDimensions or addSumAmtFields.
     */
    private SumParam sumParam;

    /**
     * Summary setup for SumType.TOTAL, created on first use by addTotalSumAmtFields.
     */
    private SumParam totalSumParam;

    private List<DynamicObject> billTypes = new LinkedList<>();

    /**
     * Each field serves as its own alias: addStatisticalDimentions("org", "currency") adds the
     * selectors (org, org) and (currency, currency) and the RAW group-by fields org and currency.
     */
    public void addStatisticalDimentions(String... groupByFields) {
        for (String field : groupByFields) {
            addStatisticalDimention(field, field);
        }
    }

    public void addStatisticalDimention(String name, String alias) {
        // The alias, not the name, becomes the RAW group-by field, so grouping works on the
        // aliased column.
        selectors.add(new MutablePair(name, alias));
        getSumParam(SumParam.SumType.RAW).addGroupByField(alias);
    }

    public void addStatisticalAmtField(String name, String alias, boolean queryField) {
        // With queryField false no selector is added, and the alias is only registered as a RAW
        // summary field.
        if (queryField) {
            selectors.add(new MutablePair(name, alias));
        }
        getSumParam(SumParam.SumType.RAW).addSummaryField(alias);
    }

    public void addSumDimensions(String... sumByFields) {
        for (String field : sumByFields) {
            getSumParam(SumParam.SumType.SUM).addGroupByField(field);
        }
    }

    public void addSumAmtFields(String... sumByAmtFields) {
        for (String field : sumByAmtFields) {
            getSumParam(SumParam.SumType.SUM).addSummaryField(field);
        }
    }

    /**
     * Adds the constant group-by field totalsumrow to the TOTAL param on every call, then adds the
     * given amount fields as summary fields.
     */
    public void addTotalSumAmtFields(String... totalSumByAmtFields) {
        SumParam totalSumParam = getSumParam(SumParam.SumType.TOTAL);
        totalSumParam.addGroupByField("totalsumrow");
        totalSumParam.addSummaryField(totalSumByAmtFields);
    }

    private SumParam getSumParam(SumParam.SumType sumType) {
        // Lazily creates the SumParam for the requested type and caches it in the matching field.
        // Any other SumType value throws IllegalArgumentException.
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
                throw new IllegalArgumentException("Unkonwn SumType:" + sumType);
        }
    }

    /**
     * Uses the same string as name and alias, so setCompareDateField("x") stores the pair (x, x).
     */
    public void setCompareDateField(String compareDateField) {
        this.compareDateField = new MutablePair(compareDateField, compareDateField);
    }

    @SdkDeprecated
    public void setCompareDateField(String compareDateField, String compareDateFieldAlias) {
        this.compareDateField = new MutablePair(compareDateField, compareDateFieldAlias);
    }

    public List<Pair<String, String>> getSelectors() {
        return selectors;
    }

    public Pair<String, String> getCompareDateField() {
        return compareDateField;
    }

    /**
     * Stores the pair as given, null included.
     */
    public void setCompareDateField(Pair<String, String> compareDateField) {
        this.compareDateField = compareDateField;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by this object.
     */
    public Pair<String, String>[] getAnalysisAmtFields() {
        return analysisAmtFields;
    }

    /**
     * 待分析的金额字段
     */
    public void setAnalysisAmtFields(Pair<String, String>[] analysisAmtFields) {
        this.analysisAmtFields = analysisAmtFields;
    }

    public List<Object> getOrgIds() {
        return orgIds;
    }

    @SdkDeprecated
    public void setOrgIds(List<Object> orgIds) {
        this.orgIds = orgIds;
    }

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

    public List<Object> getAsstactPks() {
        return asstactPks;
    }

    @SdkDeprecated
    public void setAsstactPks(List<Object> asstactIds) {
        this.asstactPks = asstactIds;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public boolean getIsHyperLinkClick() {
        return this.isHyperLinkClick;
    }

    @SdkDeprecated
    public void setIsHyperLinkClick(boolean isHyperLinkClick) {
        this.isHyperLinkClick = isHyperLinkClick;
    }

    @SdkDeprecated
    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public String getEntity() {
        return entity;
    }

    @SdkDeprecated
    public void setEntity(String entity) {
        this.entity = entity;
    }

    public boolean isRecoverHistoryData() {
        return recoverHistoryData;
    }

    @SdkDeprecated
    public void setRecoverHistoryData(boolean getRefluxData) {
        this.recoverHistoryData = getRefluxData;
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

    public String getEntryName() {
        return entryName;
    }

    @SdkDeprecated
    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    @SdkDeprecated
    public List<QFilter> getFilters() {
        return filters;
    }

    /**
     * Replaces the whole list; filters added to the earlier list are no longer held here.
     */
    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    @SdkDeprecated
    public SumParam getStatisticalSumParam() {
        return statisticalSumParam;
    }

    /**
     * Replacing the RAW param drops dimensions and amount fields added earlier; later add calls
     * extend the new object.
     */
    public void setStatisticalSumParam(SumParam raw) {
        this.statisticalSumParam = raw;
    }

    @SdkDeprecated
    public SumParam getSumParam() {
        return sumParam;
    }

    public void setSumParam(SumParam sum) {
        this.sumParam = sum;
    }

    @SdkDeprecated
    public SumParam getTotalSumParam() {
        return totalSumParam;
    }

    public void setTotalSumParam(SumParam total) {
        this.totalSumParam = total;
    }

    public List<DynamicObject> getBillTypes() {
        return billTypes;
    }

    @SdkDeprecated
    public void setBillTypes(List<DynamicObject> billTypes) {
        this.billTypes = billTypes;
    }


}
