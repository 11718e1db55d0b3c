package kd.fi.arapcommon.vo;

import java.util.Date;

/**
 * How a query is split into date segments: the date field, the days of one segment, the bounds of the range with
 * their comparison operators, whether rows before the lower bound are queried too, and whether the filters allow
 * splitting at all.
 */
public class DateSegmentQueryInfo {
    private String dateField;
    private int splitDays;
    private Date maxDate;
    private String maxDateCp;
    private Date minDate;
    private String minDateCp;
    private boolean queryLessMinDate;
    private boolean canDateSegmentQuery = true;

    public String getDateField() {
        return dateField;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }

    public int getSplitDays() {
        return splitDays;
    }

    public void setSplitDays(int splitDays) {
        this.splitDays = splitDays;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public String getMaxDateCp() {
        return maxDateCp;
    }

    public void setMaxDateCp(String maxDateCp) {
        this.maxDateCp = maxDateCp;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public String getMinDateCp() {
        return minDateCp;
    }

    public void setMinDateCp(String minDateCp) {
        this.minDateCp = minDateCp;
    }

    public boolean isQueryLessMinDate() {
        return queryLessMinDate;
    }

    public void setQueryLessMinDate(boolean queryLessMinDate) {
        this.queryLessMinDate = queryLessMinDate;
    }

    public boolean isCanDateSegmentQuery() {
        return canDateSegmentQuery;
    }

    public void setCanDateSegmentQuery(boolean canDateSegmentQuery) {
        this.canDateSegmentQuery = canDateSegmentQuery;
    }

    @Override
    public String toString() {
        return "DateSegmentQueryInfo{dateField=" + dateField + ", splitDays=" + splitDays + ", minDate=" + minDate
                + " " + minDateCp + ", maxDate=" + maxDate + " " + maxDateCp + ", queryLessMinDate=" + queryLessMinDate
                + ", canDateSegmentQuery=" + canDateSegmentQuery + "}";
    }
}
