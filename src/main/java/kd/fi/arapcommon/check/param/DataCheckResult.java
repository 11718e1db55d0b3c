/*
 * Holds the outcome of one data check run as a serializable bean: run times, the data date range,
 * elapsed cost, status strings, bill and error counts, the check item, exception text and the
 * abnormal bills found. Most getters and setters read and write their field directly. The entries
 * getter never hands back null, and the two exception setters shorten long text before storing it.
 */
package kd.fi.arapcommon.check.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.fi.arapcommon.check.base.AbnormalBillInfo;
import kd.fi.arapcommon.util.StringUtils;

/**
 * A fresh instance has zero ids and counts, null dates and strings, and an empty entries list,
 * until the setters fill it in.
 */
public class DataCheckResult implements Serializable {
    private long resultId;//结果ID
    private long resultEntryId;//结果分录ID
    private long orgId;//所属组织
    private Date execBeginTime;//执行开始时间
    private Date execEndTime;//执行结束时间
    private Date beginDate;//数据起始日期
    private Date endDate;//数据结束日期
    private double cost;//耗时
    private String execStatus;//执行状态
    private String checkStatus;//校验状态
    private int billCount;//检查单据数
    private int errorCount;//异常单据数
    private long checkItemId;//检查项ID
    private String exception;
    private String exceptionTag;
    /**
     * Starts as an empty list sized for one item; setEntries can replace it with any list,
     * including null.
     */
    private List<AbnormalBillInfo> entries = new ArrayList<>(1);

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }

    public long getResultEntryId() {
        return resultEntryId;
    }

    public void setResultEntryId(long resultEntryId) {
        this.resultEntryId = resultEntryId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Date getExecBeginTime() {
        return execBeginTime;
    }

    public void setExecBeginTime(Date execBeginTime) {
        this.execBeginTime = execBeginTime;
    }

    public Date getExecEndTime() {
        return execEndTime;
    }

    public void setExecEndTime(Date execEndTime) {
        this.execEndTime = execEndTime;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }


    public String getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(String execStatus) {
        this.execStatus = execStatus;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public long getCheckItemId() {
        return checkItemId;
    }

    public void setCheckItemId(long checkItemId) {
        this.checkItemId = checkItemId;
    }

    /**
     * When entries is null this returns a new empty list on each call, so bills added to it are
     * not kept in this result. Otherwise it returns the held list itself, so adding to it changes
     * this object.
     */
    public List<AbnormalBillInfo> getEntries() {
        if (entries == null) {
            return new ArrayList<>(1);
        }
        return entries;
    }

    public void setEntries(List<AbnormalBillInfo> entries) {
        this.entries = entries;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        // Keeps only the first 255 characters of longer text: a 300-character message is stored as
        // its characters 0 to 254. Null, empty or shorter text is stored unchanged.
        if (StringUtils.isNotEmpty(exception) && exception.length() > 255) {
            exception = exception.substring(0, 255);
        }
        this.exception = exception;
    }

    public String getExceptionTag() {
        return exceptionTag;
    }

    public void setExceptionTag(String exceptionTag) {
        // Same truncation with a 2000-character cap: a 2500-character tag keeps its first 2000
        // characters.
        if (StringUtils.isNotEmpty(exceptionTag) && exceptionTag.length() > 2000) {
            exceptionTag = exceptionTag.substring(0, 2000);
        }
        this.exceptionTag = exceptionTag;
    }
}
