/*
 * Holds the finance section of an invoice request: payment mode and condition, due date, the
 * mapped accounting item and its type, and the receiving and sales organisation, group and
 * salesperson. Every value except the due date is a String, and each one is stored and returned
 * unchanged by its setter and getter.
 */
package kd.fi.arapcommon.invoice.vo;

import com.alibaba.fastjson.annotation.JSONField;

import kd.sdk.annotation.SdkDeprecated;

public class FinInfo {
    private String payMode; // 收款方式
    /**
     * fastjson writes and reads the due date in year-month-day form, so only the calendar day
     * survives serialization.
     */
    @JSONField(format = "yyyy-MM-dd")
    private java.util.Date dueDate; // 到期日（格式：YYYY-MM-DD）
    private String paycond; // 付款条件
    /**
     * The type and the item in asstact are stored separately, and nothing here checks that the
     * item matches the type. A caller changing one should set the other too.
     */
    private String asstactType; // 映射核算项目类型
    private String asstact; // 映射核算项目
    /**
     * Starts null, and its setter stores any string as given.
     */
    private String expense;
    private String recorg; // 收票业务组织
    private String salesorg; // 销售组织
    private String salesgroup; // 销售组
    private String salesman; // 销售员

    public String getPayMode() {
        return payMode;
    }

    // @desc 收款方式
    @SdkDeprecated
    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getPaycond() {
        return paycond;
    }

    // 付款条件
    @SdkDeprecated
    public void setPaycond(String paycond) {
        this.paycond = paycond;
    }

    public String getAsstactType() {
        return asstactType;
    }

    // @desc 映射核算项目类型
    @SdkDeprecated
    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public String getAsstact() {
        return asstact;
    }

    // @desc 映射核算项目
    @SdkDeprecated
    public void setAsstact(String asstact) {
        this.asstact = asstact;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    public String getRecorg() {
        return recorg;
    }

    // @desc 收票业务组织
    @SdkDeprecated
    public void setRecorg(String recorg) {
        this.recorg = recorg;
    }


    public String getSalesorg() {
        return salesorg;
    }

    // @desc 销售组织
    @SdkDeprecated
    public void setSalesorg(String salesorg) {
        this.salesorg = salesorg;
    }

    public String getSalesgroup() {
        return salesgroup;
    }

    // @desc 销售组
    @SdkDeprecated
    public void setSalesgroup(String salesgroup) {
        this.salesgroup = salesgroup;
    }

    public String getSalesman() {
        return salesman;
    }

    // @desc 销售员
    @SdkDeprecated
    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public java.util.Date getDueDate() {
        return dueDate;
    }

    // @desc 到期日(格式：YYYY-MM-DD)
    @SdkDeprecated
    public void setDueDate(java.util.Date dueDate) {
        this.dueDate = dueDate;
    }
}
