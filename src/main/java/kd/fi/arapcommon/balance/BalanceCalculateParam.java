/*
 * Carries the inputs that BalanceCalculator.calculateBalance reads in a single call, as plain
 * settable fields with no checks of their own. Null lists and null dates each switch the
 * calculation to a different path, described on the fields below.
 */
package kd.fi.arapcommon.balance;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * What a balance calculation needs: the organisation, the balance date (inclusive), the last close before it
 * (none when no close date is set), the dimensions to group by, extra journal filters and the formulas.
 */
public class BalanceCalculateParam {

    private Long orgId;
    /**
     * A null list makes the calculator use the dimensions from the balance settings; the order
     * given is the order of the dimension columns and of each group key.
     */
    private List<String> balanceDimensions;
    /**
     * Journals dated on or before this are summed; when null the journal query has no upper date
     * bound.
     */
    private Date balanceDate;
    /**
     * When null, no saved balance is read and journals have no lower bound; when set, only
     * journals dated strictly after it are summed.
     */
    private Date lastCloseDate;
    /**
     * Matched against closeid of the balance entity, and only read when lastCloseDate is non-null.
     */
    private long lastCloseId;
    /**
     * Every filter restricts the journals; it restricts the saved balance too only when its
     * property's first dotted segment is a balance-entity field.
     */
    private List<QFilter> customFilters;
    /**
     * A null list makes the calculator use the formulas from the balance settings.
     */
    private List<BalanceFormula> balanceFormulas;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public List<String> getBalanceDimensions() {
        return balanceDimensions;
    }

    public void setBalanceDimensions(List<String> balanceDimensions) {
        this.balanceDimensions = balanceDimensions;
    }

    public Date getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }

    public Date getLastCloseDate() {
        return lastCloseDate;
    }

    public void setLastCloseDate(Date lastCloseDate) {
        this.lastCloseDate = lastCloseDate;
    }

    public long getLastCloseId() {
        return lastCloseId;
    }

    public void setLastCloseId(long lastCloseId) {
        this.lastCloseId = lastCloseId;
    }

    public List<QFilter> getCustomFilters() {
        return customFilters;
    }

    public void setCustomFilters(List<QFilter> customFilters) {
        this.customFilters = customFilters;
    }

    public List<BalanceFormula> getBalanceFormulas() {
        return balanceFormulas;
    }

    public void setBalanceFormulas(List<BalanceFormula> balanceFormulas) {
        this.balanceFormulas = balanceFormulas;
    }
}
