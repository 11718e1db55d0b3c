package kd.fi.arapcommon.check.param;

import java.io.Serializable;
import java.util.Date;

/**
 * One task of a data check: the bill entity to check, the organisation and the date range of the bills.
 */
public class DataCheckTaskParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entity;
    /**
     * This is a primitive, so it is 0 until set, and the filter then asks for org 0.
     */
    private long orgId;
    /**
     * Dates are kept and returned as the same objects, so changing one after setting it changes
     * the task.
     */
    private Date beginDate;
    private Date endDate;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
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
}
