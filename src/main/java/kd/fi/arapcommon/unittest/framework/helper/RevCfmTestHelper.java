package kd.fi.arapcommon.unittest.framework.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.junit.Assert;

/**
 * 收入确认单测试帮助: whether revenue-confirmation bills (ar_revcfmbill) exist, and how much a pushed one confirms.
 * An automatic confirmation is one made from the finance receivable by the system: its lines name the receivable
 * (e_sourcebillid) and its source type (billsrctype) is set.
 */
public class RevCfmTestHelper {
    private static final String ENTITY = "ar_revcfmbill";

    private RevCfmTestHelper() {
    }

    /** Asserts whether an automatic confirmation of the receivable exists. */
    public static void checkAutoRevCfmExist(long finArBillId, boolean exist) {
        // Only bills with a non-empty billsrctype count. A confirmation with no source type that
        // lists the receivable on its lines does not make found true.
        boolean found = QueryServiceHelper.query(ENTITY, "id,billsrctype", new QFilter[]{
                new QFilter("entry.e_sourcebillid", "=", finArBillId)}).stream()
                .anyMatch(r -> r.getString("billsrctype") != null && !r.getString("billsrctype").isEmpty());
        Assert.assertEquals("自动收入确认单", exist, found);
    }

    /** Asserts whether the confirmation bill exists. */
    public static void checkRevCfmExist(long revCfmBillId, boolean exist) {
        Assert.assertEquals("收入确认单 " + revCfmBillId, exist, QueryServiceHelper.exists(ENTITY, revCfmBillId));
    }

    /** 按表头比例确认: every line confirms the percentage of its amount. */
    public static void setByHeadConfirmPercent(DynamicObject revCfmBill, BigDecimal percent) {
        DynamicObjectCollection lines = revCfmBill.getDynamicObjectCollection("entry");
        int precision = revCfmBill.getInt("currency.amtprecision");
        BigDecimal[] amounts = new BigDecimal[lines.size()];
        for (int i = 0; i < amounts.length; i++) {
            // Each line is rounded on its own to the currency precision. For example, 1000.00 ×
            // 33.333 / 100 = 333.33 at precision 2.
            amounts[i] = lines.get(i).getBigDecimal("e_amount").multiply(percent)
                    .divide(new BigDecimal(100), precision, RoundingMode.HALF_UP);
        }
        // The percentage is set on the header first; the amounts then follow the same path as
        // confirming by amount.
        revCfmBill.set("confirmpercent", percent);
        setByHeadConfirmAmt(revCfmBill, amounts);
    }

    /** 按金额确认: each line confirms the given amount, in line order; the header confirms their sum. */
    public static void setByHeadConfirmAmt(DynamicObject revCfmBill, BigDecimal[] amounts) {
        DynamicObjectCollection lines = revCfmBill.getDynamicObjectCollection("entry");
        BigDecimal rate = revCfmBill.getBigDecimal("exchangerate");
        int basePrecision = revCfmBill.getInt("basecurrency.amtprecision");
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal sumLocal = BigDecimal.ZERO;
        // The loop stops at the shorter of lines and amounts. Lines past the end keep their old
        // confirm amounts and are left out of the header sums.
        for (int i = 0; i < lines.size() && i < amounts.length; i++) {
            // The local amount is rounded per line to the base precision, and the header's local
            // total is the sum of these rounded values. For example, 1.00 × 7.1234 gives 7.12 at
            // precision 2.
            BigDecimal local = amounts[i].multiply(rate).setScale(basePrecision, RoundingMode.HALF_UP);
            lines.get(i).set("e_confirmamt", amounts[i]);
            lines.get(i).set("e_confirmlocamt", local);
            sum = sum.add(amounts[i]);
            sumLocal = sumLocal.add(local);
        }
        revCfmBill.set("confirmamt", sum);
        revCfmBill.set("confirmlocamt", sumLocal);
    }
}
