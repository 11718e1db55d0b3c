/*
 * Gathers the query settings for a summary report as a serializable, mutable parameter object made
 * up only of accessors. The settings cover the ledger side, organizations, counterparty type and
 * ids, currencies, date range, bill scope, display filters and closing data. Each value is stored
 * and returned as is, with no checks or derived values, so any rule such as startDate not falling
 * after stopDate is left to the callers. Booleans read false and all other fields null until set,
 * and the lists, maps and Dates are kept by reference, so later changes by the caller are visible
 * here.
 */
package kd.fi.arapcommon.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure; adding or
 * changing members changes that value, and older serialized instances then fail to deserialize.
 */
public class SumRptParam implements Serializable {
    private boolean apSys;
    private List<Long> orgIds;
    private String asstactType;
    /**
     * Unlike orgIds and currencyIds, which hold Long, this list holds Object, so its elements need
     * a cast when read.
     */
    private List<Object> asstactIds;
    private List<Long> currencyIds;
    private Date startDate;
    private Date stopDate;
    private String billScope;
    private boolean isdetail;
    /**
     * notShowZero, notShowNull and notShowNullAndZero are independent flags; setting the combined
     * one does not set the other two, so the reader decides how they combine.
     */
    private boolean notShowZero;
    private boolean notShowNull;
    private boolean notShowNullAndZero;
    private boolean showMainCurrency;
    private boolean containsPrepaid;
    private boolean onlyContainsAmount;
    /**
     * A two-level map keyed by Long down to a Date; minCloseDate is stored separately and is not
     * computed from this map here.
     */
    private Map<Long, Map<Long, Date>> closeInfoMap;
    private Date minCloseDate;

    public boolean isApSys() {
        return apSys;
    }

    @SdkDeprecated
    public void setApSys(boolean apSys) {
        this.apSys = apSys;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    @SdkDeprecated
    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    @SdkDeprecated
    public String getAsstactType() {
        return asstactType;
    }

    @SdkDeprecated
    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public List<Object> getAsstactIds() {
        return asstactIds;
    }

    @SdkDeprecated
    public void setAsstactIds(List<Object> asstactIds) {
        this.asstactIds = asstactIds;
    }

    public List<Long> getCurrencyIds() {
        return currencyIds;
    }

    @SdkDeprecated
    public void setCurrencyIds(List<Long> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    @SdkDeprecated
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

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

    /**
     * Because the field itself is named isdetail, the getter becomes isIsdetail, and bean tools
     * see the property as isdetail.
     */
    public boolean isIsdetail() {
        return isdetail;
    }

    public void setIsdetail(boolean isdetail) {
        this.isdetail = isdetail;
    }

    public boolean isNotShowZero() {
        return notShowZero;
    }

    @SdkDeprecated
    public void setNotShowZero(boolean notShowZero) {
        this.notShowZero = notShowZero;
    }

    public boolean isNotShowNull() {
        return notShowNull;
    }

    @SdkDeprecated
    public void setNotShowNull(boolean notShowNull) {
        this.notShowNull = notShowNull;
    }

    public boolean isNotShowNullAndZero() {
        return notShowNullAndZero;
    }

    @SdkDeprecated
    public void setNotShowNullAndZero(boolean notShowNullAndZero) {
        this.notShowNullAndZero = notShowNullAndZero;
    }

    public boolean isShowMainCurrency() {
        return showMainCurrency;
    }

    @SdkDeprecated
    public void setShowMainCurrency(boolean showMainCurrency) {
        this.showMainCurrency = showMainCurrency;
    }

    public boolean isContainsPrepaid() {
        return containsPrepaid;
    }

    @SdkDeprecated
    public void setContainsPrepaid(boolean containsPrepaid) {
        this.containsPrepaid = containsPrepaid;
    }

    public boolean isOnlyContainsAmount() {
        return onlyContainsAmount;
    }

    @SdkDeprecated
    public void setOnlyContainsAmount(boolean onlyContainsAmount) {
        this.onlyContainsAmount = onlyContainsAmount;
    }

    public Map<Long, Map<Long, Date>> getCloseInfoMap() {
        return closeInfoMap;
    }

    @SdkDeprecated
    public void setCloseInfoMap(Map<Long, Map<Long, Date>> closeInfoMap) {
        this.closeInfoMap = closeInfoMap;
    }

    /**
     * Returns whatever setMinCloseDate stored, or null; its consistency with closeInfoMap is not
     * checked here.
     */
    public Date getMinCloseDate() {
        return minCloseDate;
    }

    @SdkDeprecated
    public void setMinCloseDate(Date minCloseDate) {
        this.minCloseDate = minCloseDate;
    }
}
