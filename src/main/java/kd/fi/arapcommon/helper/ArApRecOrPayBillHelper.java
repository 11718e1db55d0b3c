package kd.fi.arapcommon.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 收付款单相关帮助类。
 * Reads the pre-entry (prepaid/pre-received) rows that finance bills keep of the payment and receipt bills they
 * settle against.
 */
public class ArApRecOrPayBillHelper {

    /**
     * Whether the finance bill is history data of its pre-entry rows: it has pre-entry rows and none of them is
     * linked to its pre-bill by id (older bills kept only the pre-bill's number). Such rows are not checked.
     */
    public static boolean isHistoryPreEntryBill(DynamicObject finBill) {
        DynamicObjectCollection preEntry = finBill.getDynamicObjectCollection("preentry");
        // A bill with no pre-entry rows is never history data.
        if (preEntry == null || preEntry.isEmpty()) {
            return false;
        }
        for (DynamicObject row : preEntry) {
            // One row linked by id is enough for the whole bill to count as current data.
            if (row.getLong("y_billid") != 0) {
                return false;
            }
        }
        return true;
    }
}
