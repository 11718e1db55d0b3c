// Stand-in for the host platform: what the period-close check hands a check item: the organisation and the first
// and last day of the period being closed.
package kd.bos.ext.fi.fcm;

import java.util.Date;

public class CheckContext {
    private Long orgId;
    private Date periodStartDate;
    private Date periodEndDate;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }
}
