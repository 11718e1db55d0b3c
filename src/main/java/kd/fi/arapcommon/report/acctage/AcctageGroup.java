package kd.fi.arapcommon.report.acctage;

import java.io.Serializable;

/**
 * One aging group of the aging reports: a name and the range of days past due (or past the bill date) it
 * covers. A null end day makes the group open-ended ("N days and above"); negative days stand for bills not yet
 * due.
 */
public class AcctageGroup implements Serializable {

    /**
     * Fixed serial version, so saved or sent groups stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /** The name the report shows for the group. */
    public String displayName;

    /** The first day of the range, inclusive. */
    public Integer beginDay;

    /** The last day of the range, inclusive; null for the last, open-ended group. */
    public Integer endDay;

    /** A free remark of the user. */
    public String remark;

    /**
     * The remark is not taken here; it stays null until set, as getGroups does from each saved
     * row.
     */
    public AcctageGroup(String displayName, Integer beginDay, Integer endDay) {
        this.displayName = displayName;
        this.beginDay = beginDay;
        this.endDay = endDay;
    }
}
