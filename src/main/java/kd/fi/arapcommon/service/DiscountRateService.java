package kd.fi.arapcommon.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.vo.ProRateDisPram;

/**
 * Spreads a whole-bill discount over the bill's entry rows.
 */
public class DiscountRateService {

    /**
     * Each row's share of the discount, keyed by the row's seq: discount * row amount / bill total, rounded to
     * the amount precision; the last row takes what is left, so the shares add up to the discount. A bill total
     * of zero gives every row zero.
     */
    public Map<Integer, BigDecimal> apportAmtByRatio(ProRateDisPram param) {
        Map<Integer, BigDecimal> shares = new LinkedHashMap<>();
        BigDecimal total = param.getBillTotalAmt() == null ? BigDecimal.ZERO : param.getBillTotalAmt();
        BigDecimal discount = param.getDiscountTotalAmt() == null ? BigDecimal.ZERO : param.getDiscountTotalAmt();
        int size = param.getEntrys() == null ? 0 : param.getEntrys().size();
        BigDecimal given = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            DynamicObject entry = param.getEntrys().get(i);
            BigDecimal share;
            // With a zero total every row gets zero, the last one included, so the discount is not
            // spread at all.
            if (total.signum() == 0) {
                share = BigDecimal.ZERO;
            } else if (i == size - 1) {
                // The last row absorbs the rounding. For example, a discount of 10 over three rows
                // of 10 at scale 2 gives 3.33, 3.33 and 3.34. A single row takes the whole
                // discount.
                share = discount.subtract(given);
            } else {
                share = discount.multiply(entry.getBigDecimal(param.getEntryTotalAmtFiled()))
                        .divide(total, param.getAmtScale(), RoundingMode.HALF_UP);
            }
            given = given.add(share);
            shares.put(entry.getInt("seq"), share);
        }
        return shares;
    }
}
