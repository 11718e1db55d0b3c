package kd.fi.arapcommon.service.settle;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Which settlement version a financial bill was settled under.
 */
public class SettleVersionServiceHelper {

    /**
     * True for a bill of the old settlement, made before plan rows were split by dimension: none of its plan rows
     * ("planentity") names a split dimension ("p_splitdimensionid"), so its plan rows are not tied to detail rows.
     */
    public static boolean isOldVersion(DynamicObject mainBill) {
        // An entity without a planentity entry always counts as old.
        if (!mainBill.getDataEntityType().getProperties().containsKey("planentity")) {
            return true;
        }
        for (DynamicObject planEntry : mainBill.getDynamicObjectCollection("planentity")) {
            // A single plan row with a split dimension is enough to make the bill new.
            if (planEntry.getLong("p_splitdimensionid") != 0) {
                return false;
            }
        }
        return true;
    }
}
