package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;

import org.junit.Assert;

/**
 * 结算记录校验: a settle record's total is the sum of its entries (in both currencies), and each bill it settles
 * has a journal (ar_journal / ap_journal) row.
 */
public class SettleRecordTestChecker {

    private SettleRecordTestChecker() {
    }

    /** Checks the settle records between the two sets of bills; there must be some. */
    public static void checkSettleAmtAndJournal(Long[] mainBillIds, Long[] asstBillIds, boolean isAr) {
        DynamicObject[] records = SettleRecordTestHelper.loadData(mainBillIds, asstBillIds, isAr);
        // An empty result fails, so a scene that settles nothing cannot pass. The array overload
        // below has no such check.
        Assert.assertTrue("结算记录", records.length > 0);
        checkSettleAmtAndJournal(records);
    }

    /** Checks each settle record. */
    public static void checkSettleAmtAndJournal(DynamicObject[] records) {
        for (DynamicObject record : records) {
            BigDecimal amt = BigDecimal.ZERO;
            BigDecimal localAmt = BigDecimal.ZERO;
            // Records of an ar_ entity are matched to ar_journal; every other entity is matched to
            // ap_journal.
            String journal = record.getDataEntityType().getName().startsWith("ar_") ? "ar_journal" : "ap_journal";
            // The main bill and each entry's bill must each have at least one journal row with
            // that bill as sourcebillid.
            hasJournal(journal, record.getLong("mainbillid"));
            for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
                amt = amt.add(entry.getBigDecimal("settleamt"));
                localAmt = localAmt.add(entry.getBigDecimal("localsettleamt"));
                hasJournal(journal, entry.getLong("billid"));
            }
            // A record without entries passes only if both of its totals are zero.
            FinApBillTestChecker.same("结算金额", record.getBigDecimal("totalsettleamt"), amt);
            FinApBillTestChecker.same("结算本位币金额", record.getBigDecimal("localtotalsettleamt"), localAmt);
        }
    }

    private static void hasJournal(String journal, long billId) {
        Assert.assertTrue("流水 of bill " + billId, QueryServiceHelper.exists(journal,
                new QFilter[]{new QFilter("sourcebillid", "=", billId)}));
    }
}
