package kd.fi.arapcommon.vo;

/**
 * The request of a reconciliation run (sent as JSON to the reconciliation service): the app ("ar"/"ap"), the
 * organisation, the period, the AR business book, whether the detailed result is wanted and whether it is the
 * initialisation reconciliation.
 */
public class ReconciliationParam {

    /**
     * "ar" or "ap", as the reconciliation service expects.
     */
    private String appNumber;
    /**
     * The ids are primitives, so a request that never sets them sends 0 rather than leaving them
     * out.
     */
    private long orgId;
    private long periodId;
    private long bizBookId;
    /**
     * Both flags are false unless set: a plain request asks for neither the detailed result nor
     * the initialisation reconciliation.
     */
    private boolean oriResult;
    private boolean init;

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getBizBookId() {
        return bizBookId;
    }

    public void setBizBookId(long bizBookId) {
        this.bizBookId = bizBookId;
    }

    public boolean isOriResult() {
        return oriResult;
    }

    public void setOriResult(boolean oriResult) {
        this.oriResult = oriResult;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }
}
