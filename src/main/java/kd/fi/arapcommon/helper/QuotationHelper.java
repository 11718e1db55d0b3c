package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Quotation (报价方式) and exchange rates of a rate table. Quotation "0" is direct quoting (local amount = amount
 * x rate), "1" indirect quoting (local amount = amount / rate).
 */
public class QuotationHelper {

    /** Direct quoting: the amount is multiplied by the rate. */
    public static final String DIRECT = "0";

    /** Indirect quoting: the amount is divided by the rate. */
    public static final String INDIRECT = "1";

    /**
     * The quotation and rate from one currency to another in a rate table on a date: the rate of the latest
     * rate row (bd_exrate_tree) effective on the date. A row quoted from the source to the destination currency
     * gives direct quoting; a row quoted the other way round gives indirect quoting with its rate. Without a row,
     * direct quoting with a zero rate (no rate set).
     *
     * @param exRateTableId rate table
     * @param srcCurrencyId currency of the amounts
     * @param destCurrencyId currency to convert into
     * @param date date of the rate
     * @return item1 the quotation, item2 the rate
     */
    public Tuple<String, BigDecimal> getExchangeRateMap(long exRateTableId, long srcCurrencyId, long destCurrencyId,
            Date date) {
        // A row from the source currency to the destination currency is tried first. A reversed
        // row is used only when there is none.
        DynamicObject direct = latestRate(exRateTableId, srcCurrencyId, destCurrencyId, date);
        if (direct != null) {
            return new Tuple<>(DIRECT, direct.getBigDecimal("excval"));
        }
        // The arguments are swapped, so the row's currency is the source currency, and its rate
        // divides the amount.
        DynamicObject indirect = latestRate(exRateTableId, destCurrencyId, srcCurrencyId, date);
        if (indirect != null) {
            return new Tuple<>(INDIRECT, indirect.getBigDecimal("excval"));
        }
        // The zero rate marks "no rate". getLocamtByQuotation turns it into a zero local amount
        // under indirect quoting.
        return new Tuple<>(DIRECT, BigDecimal.ZERO);
    }

    /**
     * The local amount of an amount under a quotation, rounded half up to the precision. Under indirect quoting a
     * zero rate gives zero.
     */
    public static BigDecimal getLocamtByQuotation(String quotation, BigDecimal amt, BigDecimal rate, int precision) {
        if (INDIRECT.equals(quotation)) {
            // A zero rate returns zero at the precision and avoids the ArithmeticException of
            // dividing by zero. For example, 100 / 7 at precision 2 gives 14.29.
            return rate.signum() == 0 ? BigDecimal.ZERO.setScale(precision)
                    : amt.divide(rate, precision, RoundingMode.HALF_UP);
        }
        // The full product is rounded only once. For example, 100 x 7.12345 at precision 2 gives
        // 712.35.
        return amt.multiply(rate).setScale(precision, RoundingMode.HALF_UP);
    }

    /**
     * The first currency id is matched against orgcur and the second against cur.
     */
    private static DynamicObject latestRate(long exRateTableId, long orgCurrencyId, long currencyId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exRateTableId);
        filter.and(new QFilter("orgcur", "=", orgCurrencyId));
        filter.and(new QFilter("cur", "=", currencyId));
        // Without a date, rows of any effective date count, so the latest row overall is taken.
        if (date != null) {
            filter.and(new QFilter("effectdate", "<=", date));
        }
        DynamicObject latest = null;
        for (DynamicObject row : QueryServiceHelper.query("bd_exrate_tree", "excval,effectdate", new QFilter[] {filter})) {
            // A dated row beats an undated one. Among equal dates, or when all rows are undated,
            // the first row read stays.
            if (latest == null || (row.getDate("effectdate") != null && (latest.getDate("effectdate") == null
                    || row.getDate("effectdate").after(latest.getDate("effectdate"))))) {
                latest = row;
            }
        }
        return latest;
    }
}
