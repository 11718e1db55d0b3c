package kd.fi.arapcommon.service.buswoff;

import java.util.Set;

import kd.fi.arapcommon.service.bus.WoffModeEnum;

/**
 * What a business-bill write-off works on: the finance and business bill entities, the finance bill ids, the
 * conversion rule of the business bills' write-off bills and the write-off mode.
 */
public class BusWoffParam {

    private final String finEntity;
    private final String busEntity;
    private final Set<Long> finBillIds;
    /** The business bill's write-off rule (business bill to its write-off bill, as the batch write-off pushes). */
    private final String woffRuleId;
    private final WoffModeEnum woffMode;

    public BusWoffParam(String finEntity, String busEntity, Set<Long> finBillIds, String woffRuleId,
            WoffModeEnum woffMode) {
        this.finEntity = finEntity;
        this.busEntity = busEntity;
        // The set passed in is kept, not copied, so later changes to it show through
        // getFinBillIds.
        this.finBillIds = finBillIds;
        this.woffRuleId = woffRuleId;
        this.woffMode = woffMode;
    }

    public String getFinEntity() {
        return finEntity;
    }

    public String getBusEntity() {
        return busEntity;
    }

    /**
     * unAuditWoff filters the written-off finance bills by these ids.
     */
    public Set<Long> getFinBillIds() {
        return finBillIds;
    }
}
