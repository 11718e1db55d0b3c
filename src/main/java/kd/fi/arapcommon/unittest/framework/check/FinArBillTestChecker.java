package kd.fi.arapcommon.unittest.framework.check;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 财务应收单校验: the locked and the confirmed figures of a finance receivable's line (entry).
 */
public class FinArBillTestChecker {

    private FinArBillTestChecker() {
    }

    /** 明细锁定: locked and unlocked amount. */
    public static void validateDetailEntryLockAmt(DynamicObject line, BigDecimal locked, BigDecimal unlocked) {
        // The receivable's line uses e_-prefixed lock fields, unlike the payable's lockedamt and
        // unlockamt. The payable checker's scale-insensitive comparison is reused here.
        FinApBillTestChecker.same("明细已锁定金额", locked, line.getBigDecimal("e_lockedamt"));
        FinApBillTestChecker.same("明细未锁定金额", unlocked, line.getBigDecimal("e_unlockamt"));
    }

    /** 明细收入确认: confirmed and unconfirmed amount. */
    public static void validateDetailEntryConfirmAmt(DynamicObject line, BigDecimal confirmed, BigDecimal unconfirmed) {
        FinApBillTestChecker.same("明细已确认金额", confirmed, line.getBigDecimal("e_confirmedamt"));
        FinApBillTestChecker.same("明细未确认金额", unconfirmed, line.getBigDecimal("e_unconfirmamt"));
    }
}
