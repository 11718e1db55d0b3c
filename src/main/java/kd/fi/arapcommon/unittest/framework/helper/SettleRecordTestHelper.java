package kd.fi.arapcommon.unittest.framework.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 结算记录测试帮助: the settle records (ar_settlerecord / ap_settlerecord) between two sets of bills, either side
 * being the main bill.
 */
public class SettleRecordTestHelper {

    private SettleRecordTestHelper() {
    }

    /** The settle records whose main bill is in one set and an entry bill in the other. */
    public static DynamicObject[] loadData(Long[] mainBillIds, Long[] asstBillIds, boolean isAr) {
        // Records are matched in both directions, since either set may hold the main bill of a
        // settlement.
        QFilter forward = new QFilter("mainbillid", "in", Arrays.asList(mainBillIds))
                .and(new QFilter("entry.billid", "in", Arrays.asList(asstBillIds)));
        QFilter backward = new QFilter("mainbillid", "in", Arrays.asList(asstBillIds))
                .and(new QFilter("entry.billid", "in", Arrays.asList(mainBillIds)));
        // Only id, isvoucher and iswrittenoff are loaded; these are the only fields the other
        // methods read or set.
        return BusinessDataServiceHelper.load(isAr ? "ar_settlerecord" : "ap_settlerecord",
                "id,isvoucher,iswrittenoff", new QFilter[]{forward.or(backward)});
    }

    /** Marks the records as having a voucher (生成凭证), as the voucher run would. */
    public static void setIsVoucherToTrue(DynamicObject[] records) {
        for (DynamicObject record : records) {
            record.set("isvoucher", true);
        }
        // All records are saved in one call; an empty array sets and saves nothing.
        SaveServiceHelper.save(records);
    }

    /** Whether a red (written-off) settle record exists between the bills. */
    public static boolean existsWriteOff(Long[] mainBillIds, Long[] asstBillIds, boolean isAr) {
        return Arrays.stream(loadData(mainBillIds, asstBillIds, isAr)).anyMatch(r -> r.getBoolean("iswrittenoff"));
    }
}
