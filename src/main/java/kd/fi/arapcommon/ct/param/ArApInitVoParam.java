/*
 * Serializable holder for eight string settings, with a plain getter and setter for each and no
 * logic between them. Every field starts null and the setters store values as given without
 * checks, so any validation or defaulting must happen where the object is filled or read.
 */
package kd.fi.arapcommon.ct.param;

import java.io.Serializable;

/**
 * @Description 初始化设置参数
 */
public class ArApInitVoParam implements Serializable {

    /**
     * Each field is independent and no setter touches another field, so they can be filled in any
     * order.
     */
    private String orgNumber;
    private String currencyNumber;
    private String exratetableNumber;
    private String periodtypeNumber;
    private String startPeriodNumber;
    private String settleModel;
    private String policytypeNumber;
    private String badDebtPolicy;

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    public String getExratetableNumber() {
        return exratetableNumber;
    }

    public void setExratetableNumber(String exratetableNumber) {
        this.exratetableNumber = exratetableNumber;
    }

    public String getPeriodtypeNumber() {
        return periodtypeNumber;
    }

    public void setPeriodtypeNumber(String periodtypeNumber) {
        this.periodtypeNumber = periodtypeNumber;
    }

    public String getStartPeriodNumber() {
        return startPeriodNumber;
    }

    public void setStartPeriodNumber(String startPeriodNumber) {
        this.startPeriodNumber = startPeriodNumber;
    }

    public String getSettleModel() {
        return settleModel;
    }

    public void setSettleModel(String settleModel) {
        this.settleModel = settleModel;
    }

    public String getPolicytypeNumber() {
        return policytypeNumber;
    }

    public void setPolicytypeNumber(String policytypeNumber) {
        this.policytypeNumber = policytypeNumber;
    }

    public String getBadDebtPolicy() {
        return badDebtPolicy;
    }

    public void setBadDebtPolicy(String badDebtPolicy) {
        this.badDebtPolicy = badDebtPolicy;
    }
}
