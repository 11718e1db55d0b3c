package kd.fi.arapcommon.vo;

import java.util.Date;

/**
 * How a query is cut into date segments: the date field, the lowest and highest dates with their compare
 * operators, the segment length in days, whether dates before the lowest one are queried too, and whether the
 * query can be cut at all (it can unless found otherwise).
 */
public class DateSegmentQueryInfo {

    private String dateField;
    private Date minDate;
    /**
     * The compare operator for minDate, kept as text next to it. maxDateCp does the same for
     * maxDate.
     */
    private String minDateCp;
    private Date maxDate;
    private String maxDateCp;
    /**
     * Stays 0 until set.
     */
    private int splitDays;
    private boolean queryLessMinDate;
    /**
     * Defaults to true, so segmenting applies until a caller finds otherwise and sets false.
     */
    private boolean canDateSegmentQuery = true;

    public String getDateField() {
        return dateField;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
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

    public int getSplitDays() {
        return splitDays;
    }

    public void setSplitDays(int splitDays) {
        this.splitDays = splitDays;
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
        // Each date is printed with its operator in parentheses after it, so a bound and its
        // comparison read together in logs.
        return "DateSegmentQueryInfo{dateField=" + dateField + ", minDate=" + minDate + " (" + minDateCp + "), maxDate="
                + maxDate + " (" + maxDateCp + "), splitDays=" + splitDays + ", queryLessMinDate=" + queryLessMinDate
                + ", canDateSegmentQuery=" + canDateSegmentQuery + "}";
    }
}
