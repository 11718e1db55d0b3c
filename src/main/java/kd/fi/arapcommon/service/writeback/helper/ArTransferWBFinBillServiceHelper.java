package kd.fi.arapcommon.service.writeback.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * Write-back of AR transfer bills on their source AR financial bills: a transfer bill's entry takes its
 * {@code e_recamount} off the unsettled amount of the source bill ({@code e_srcid}) and of its source entry
 * ({@code e_srcentryid}); the inverse gives it back.
 */
public class ArTransferWBFinBillServiceHelper {

    /**
     * Applies the transfer bills to their source bills and saves the source bills.
     */
    public static void directWriteBack(DynamicObject[] sourceBills, List<DynamicObject> transferBills) {
        // The sign is -1, so transfer amounts lower the unsettled amounts. For example,
        // e_recamount 300 on an unsettled 1000 leaves 700.
        writeBack(sourceBills, transferBills, BigDecimal.ONE.negate());
    }

    /**
     * Reverses the earlier version of the transfer bills on their source bills and saves the source bills.
     */
    public static void inverseWriteBack(DynamicObject[] sourceBills, List<DynamicObject> oldTransferBills) {
        // The sign is +1, so this adds back exactly what directWriteBack took for the same
        // transfer rows.
        writeBack(sourceBills, oldTransferBills, BigDecimal.ONE);
    }

    private static void writeBack(DynamicObject[] sourceBills, List<DynamicObject> transferBills, BigDecimal sign) {
        if (sourceBills == null || sourceBills.length == 0 || transferBills == null || transferBills.isEmpty()) {
            return;
        }
        Map<Long, BigDecimal> billAmt = new HashMap<>(8);
        Map<Long, BigDecimal> entryAmt = new HashMap<>(8);
        for (DynamicObject transfer : transferBills) {
            for (DynamicObject entry : transfer.getDynamicObjectCollection("entry")) {
                // Amounts are summed per source bill and per source entry, so several transfer
                // rows on one source entry add up.
                BigDecimal amt = entry.getBigDecimal("e_recamount").multiply(sign);
                billAmt.merge(entry.getLong("e_srcid"), amt, BigDecimal::add);
                entryAmt.merge(entry.getLong("e_srcentryid"), amt, BigDecimal::add);
            }
        }
        for (DynamicObject source : sourceBills) {
            BigDecimal amt = billAmt.get(source.getLong("id"));
            // Source bills that no transfer row names keep their amounts.
            if (amt == null) {
                continue;
            }
            source.set("unsettleamount", source.getBigDecimal("unsettleamount").add(amt));
            for (DynamicObject entry : source.getDynamicObjectCollection("entry")) {
                BigDecimal e = entryAmt.get(entry.getLong("id"));
                if (e != null) {
                    entry.set("e_unsettleamt", entry.getBigDecimal("e_unsettleamt").add(e));
                }
            }
        }
        // Saves every given source bill in one call, changed or not.
        SaveServiceHelper.save(sourceBills);
    }
}
