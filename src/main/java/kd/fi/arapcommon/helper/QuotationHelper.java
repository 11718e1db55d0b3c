package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Local-currency amounts by the bill's quotation mode.
 */
public class QuotationHelper {

    /**
     * The local amount of an amount at the rate, rounded half up to the precision: quotation "1" (indirect)
     * divides by the rate, any other (direct) multiplies by it. A missing amount or rate gives zero.
     */
    public static BigDecimal getLocamtByQuotation(String quotation, BigDecimal amount, BigDecimal exchangeRate, int precision) {
        if (amount == null || exchangeRate == null || exchangeRate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        if ("1".equals(quotation)) {
            return amount.divide(exchangeRate, precision, RoundingMode.HALF_UP);
        }
        return amount.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
    }
}
