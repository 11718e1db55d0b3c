/*
 * Static JUnit assertions on a finance payable (ap_finapbill) and its verify records. The
 * whole-bill checks load the bill by id themselves, while the field checks read a header, line or
 * plan row the caller passes in. Every amount comparison goes through same, which compares by
 * value with compareTo, so 100 and 100.00 count as equal. A failed check throws a JUnit assertion
 * error labelled with the Chinese name of the field.
 */
package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.Assert;

/**
 * 财务应付单校验: checks the settle, lock and verify figures of a finance payable (ap_finapbill) on its header, its
 * detail lines (detailentry) and its plan rows (planentity).
 */
public class FinApBillTestChecker {
    /**
     * Used only by load, so every id-based check reads the bill as the payable entity.
     */
    private static final String ENTITY = "ap_finapbill";

    private FinApBillTestChecker() {
    }

    /** 初始状态: nothing settled or locked; every balance is the full amount. */
    public static void validateInitialApFin(long billId) {
        // load fails the test when no bill has this id, so the getters below never run on a null
        // bill.
        DynamicObject bill = load(billId);
        Assert.assertEquals("结算状态", "unsettle", bill.getString("settlestatus"));
        // A bill of 100 must still show an unsettled amount of 100 on the header.
        same("未结算金额", bill.getBigDecimal("pricetaxtotal"), bill.getBigDecimal("unsettleamount"));
        // An empty line or plan collection passes these loops without any check.
        for (DynamicObject line : bill.getDynamicObjectCollection("detailentry")) {
            same("明细未结算金额", line.getBigDecimal("e_pricetaxtotal"), line.getBigDecimal("unsettleamt"));
            same("明细未锁定金额", line.getBigDecimal("e_pricetaxtotal"), line.getBigDecimal("unlockamt"));
        }
        for (DynamicObject plan : bill.getDynamicObjectCollection("planentity")) {
            same("计划行未结算金额", plan.getBigDecimal("planpricetax"), plan.getBigDecimal("unplansettleamt"));
            same("计划行未锁定金额", plan.getBigDecimal("planpricetax"), plan.getBigDecimal("unplanlockamt"));
        }
    }

    /**
     * 完成状态: with checkSettle the bill is fully settled (header, lines and plan rows have nothing left); with
     * checkVerify nothing is left to verify.
     */
    public static void validateFinishApFin(long billId, boolean checkSettle, boolean checkVerify) {
        DynamicObject bill = load(billId);
        // With checkSettle false, the status and every unsettled balance are skipped, and only the
        // verify check below can run.
        if (checkSettle) {
            Assert.assertEquals("结算状态", "allsettle", bill.getString("settlestatus"));
            // Zero is compared through same, so a stored 0.00 passes.
            same("未结算金额", BigDecimal.ZERO, bill.getBigDecimal("unsettleamount"));
            for (DynamicObject line : bill.getDynamicObjectCollection("detailentry")) {
                same("明细未结算金额", BigDecimal.ZERO, line.getBigDecimal("unsettleamt"));
            }
            for (DynamicObject plan : bill.getDynamicObjectCollection("planentity")) {
                same("计划行未结算金额", BigDecimal.ZERO, plan.getBigDecimal("unplansettleamt"));
            }
        }
        // Only the header's unverified amount is checked; the lines' verify figures are left to
        // validateApFinDetailVerifyData.
        if (checkVerify) {
            same("未核销金额", BigDecimal.ZERO, bill.getBigDecimal("unverifyamount"));
        }
    }

    /** A verify record (ap_verifyrecord) pairs the bill with its write-off bill. */
    public static void validateApFinVerifyRecordData(long billId, long writeOffBillId) {
        // Both conditions are joined with and, so they must hold on the same record: the header
        // points at this bill and an entry points at the write-off bill. Any one match passes, and
        // amounts are not checked.
        Assert.assertTrue("核销记录", QueryServiceHelper.exists("ap_verifyrecord", new QFilter[]{
                new QFilter("billid", "=", billId).and(new QFilter("entry.e_billid", "=", writeOffBillId))}));
    }

    /** 表头: unsettled, unsettled local, settled, settled local. */
    public static void validateApFinHeadSettleAmt(DynamicObject bill, BigDecimal unsettled, BigDecimal unsettledLocal,
                                                  BigDecimal settled, BigDecimal settledLocal) {
        // The field checks read only the object they are given and never reload it, so pass a
        // freshly loaded bill to check what was stored.
        same("表头未结算金额", unsettled, bill.getBigDecimal("unsettleamount"));
        same("表头未结算金额本位币", unsettledLocal, bill.getBigDecimal("unsettleamountbase"));
        same("表头已结算金额", settled, bill.getBigDecimal("settleamount"));
        same("表头已结算金额本位币", settledLocal, bill.getBigDecimal("settleamountbase"));
    }

    /** 表头核销: the verify status and the amount left to verify. */
    public static void validateApFinHeadVerifyData(DynamicObject bill, String verifyStatus, BigDecimal unverified) {
        // The status is matched as an exact string, unlike the amounts.
        Assert.assertEquals("表头核销状态", verifyStatus, bill.getString("verifystatus"));
        same("表头未核销金额", unverified, bill.getBigDecimal("unverifyamount"));
    }

    /** 明细: settled, settled local, unsettled, unsettled local. */
    public static void validateApFinDetailSettleAmt(DynamicObject line, BigDecimal settled, BigDecimal settledLocal,
                                                    BigDecimal unsettled, BigDecimal unsettledLocal) {
        same("明细已结算金额", settled, line.getBigDecimal("settledamt"));
        same("明细已结算金额本位币", settledLocal, line.getBigDecimal("settledamtbase"));
        same("明细未结算金额", unsettled, line.getBigDecimal("unsettleamt"));
        same("明细未结算金额本位币", unsettledLocal, line.getBigDecimal("unsettleamtbase"));
    }

    /** 明细核销: verified and unverified quantity, verified and unverified amount. */
    public static void validateApFinDetailVerifyData(DynamicObject line, BigDecimal verifiedQty, BigDecimal unverifiedQty,
                                                     BigDecimal verifiedAmt, BigDecimal unverifiedAmt) {
        // Quantities go through same as well, so 1 and 1.00 match.
        same("明细已核销数量", verifiedQty, line.getBigDecimal("verifiedqty"));
        same("明细未核销数量", unverifiedQty, line.getBigDecimal("unverifyquantity"));
        same("明细已核销金额", verifiedAmt, line.getBigDecimal("e_verifiedamt"));
        same("明细未核销金额", unverifiedAmt, line.getBigDecimal("e_unverifyamount"));
    }

    /** 明细锁定: locked and unlocked amount. */
    public static void validateApFinDetailLockAmt(DynamicObject line, BigDecimal locked, BigDecimal unlocked) {
        // Uses the payable's field names lockedamt and unlockamt; FinArBillTestChecker checks the
        // receivable's e_lockedamt and e_unlockamt.
        same("明细已锁定金额", locked, line.getBigDecimal("lockedamt"));
        same("明细未锁定金额", unlocked, line.getBigDecimal("unlockamt"));
    }

    /** 计划行: settled, settled local, unsettled, unsettled local. */
    public static void validateApFinPlanSettleAmt(DynamicObject plan, BigDecimal settled, BigDecimal settledLocal,
                                                  BigDecimal unsettled, BigDecimal unsettledLocal) {
        // The local-currency figures are read from plansettledlocamt and unplansettlelocamt, so
        // name changes must follow those fields.
        same("计划行已结算金额", settled, plan.getBigDecimal("plansettledamt"));
        same("计划行已结算金额本位币", settledLocal, plan.getBigDecimal("plansettledlocamt"));
        same("计划行未结算金额", unsettled, plan.getBigDecimal("unplansettleamt"));
        same("计划行未结算金额本位币", unsettledLocal, plan.getBigDecimal("unplansettlelocamt"));
    }

    /** 计划行锁定: locked and unlocked amount. */
    public static void validateApFinPlanLockAmt(DynamicObject plan, BigDecimal locked, BigDecimal unlocked) {
        // The plan row's unlocked amount is the same field validateInitialApFin compares with
        // planpricetax.
        same("计划行已锁定金额", locked, plan.getBigDecimal("planlockedamt"));
        same("计划行未锁定金额", unlocked, plan.getBigDecimal("unplanlockamt"));
    }

    private static DynamicObject load(long billId) {
        // loadSingle reads the full payable with all its entry collections, which the loops above
        // iterate.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, ENTITY);
        Assert.assertNotNull("财务应付单 " + billId, bill);
        return bill;
    }

    /**
     * Package-private so the other checkers share it. A null on either side throws
     * NullPointerException from compareTo instead of failing the assertion.
     */
    static void same(String what, BigDecimal expected, BigDecimal actual) {
        // compareTo ignores scale where equals would not: expected 100 and actual 100.00 give 0
        // and pass.
        Assert.assertTrue(what + ": expected " + expected + " but was " + actual, expected.compareTo(actual) == 0);
    }
}
