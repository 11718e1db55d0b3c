package kd.fi.arapcommon.service.settleconsole;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.service.manualsettle.ManualProviderParam;

/**
 * What a settle console's bill provider lists: the manual-settle provider's parameters, and the console's grid
 * filter, the partner chosen in its tree (one partner, or all partners of a set), the partner type, the
 * organisation's standard currency and the match condition. The console's settle entry is the manual param's
 * settle entry param.
 */
public class BillDataProviderParam extends ManualProviderParam {

    private QFilter gridFilter;
    private Set<Long> mainAsstactIdSet;
    /** Set when "all partners" was chosen but the set of partners is empty: nothing is listed. */
    private boolean asstactIdSetZero;
    /**
     * Kept as a string. The console provider loads the partner from it only when it is all digits
     * and a partner type is set.
     */
    private String asstactId;
    /**
     * The partner's entity, used to load partners by id. Without it no partner is loaded and no
     * counts are made.
     */
    private String asstactype;
    private DynamicObject standardCurrency;
    private String matchCondition;

    public QFilter getGridFilter() {
        return gridFilter;
    }

    public void setGridFilter(QFilter gridFilter) {
        this.gridFilter = gridFilter;
    }

    public Set<Long> getMainAsstactIdSet() {
        return mainAsstactIdSet;
    }

    public void setMainAsstactIdSet(Set<Long> mainAsstactIdSet) {
        this.mainAsstactIdSet = mainAsstactIdSet;
    }

    public boolean getAsstactIdSetZero() {
        return asstactIdSetZero;
    }

    public void setAsstactIdSetZero(boolean asstactIdSetZero) {
        this.asstactIdSetZero = asstactIdSetZero;
    }

    public String getAsstactId() {
        return asstactId;
    }

    public void setAsstactId(String asstactId) {
        this.asstactId = asstactId;
    }

    public String getAsstactype() {
        return asstactype;
    }

    public void setAsstactype(String asstactype) {
        this.asstactype = asstactype;
    }

    /**
     * Reads the inherited settle entry param, so both names refer to one value.
     */
    public int getSettleEntry() {
        return getSettleEntryParam();
    }

    public void setSettleEntry(int settleEntry) {
        setSettleEntryParam(settleEntry);
    }

    public DynamicObject getStandardCurrency() {
        return standardCurrency;
    }

    public void setStandardCurrency(DynamicObject standardCurrency) {
        this.standardCurrency = standardCurrency;
    }

    public String getMatchCondition() {
        return matchCondition;
    }

    public void setMatchCondition(String matchCondition) {
        this.matchCondition = matchCondition;
    }
}
