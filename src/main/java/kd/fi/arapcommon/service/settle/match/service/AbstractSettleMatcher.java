package kd.fi.arapcommon.service.settle.match.service;

import java.util.Objects;

import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * Base of the built-in matchers: a main and an assistant row settle together only with the same partner and, unless
 * the scheme settles across currencies, the same currency; the matcher's own rule ({@link #coreMatch}) decides
 * the rest.
 */
public abstract class AbstractSettleMatcher implements ISettleMatcher {

    protected SettleSchemeVO scheme;

    @Override
    public void initParam(SettleMatcherParam param) {
        this.scheme = param.getScheme();
    }

    @Override
    public boolean isMatch(BillSettleVO main, BillSettleVO asst) {
        // Rows of different partners never match, whatever the matcher's own rule says.
        if (main.getAsstActId() != asst.getAsstActId()) {
            return false;
        }
        // Without a scheme the currencies must be equal. Either scheme flag lets rows of different
        // currencies reach coreMatch.
        boolean diffCurrency = scheme != null && (scheme.isDiffCurrencySettle() || scheme.isMatchDiffCurrency());
        if (!diffCurrency && main.getCurrencyId() != asst.getCurrencyId()) {
            return false;
        }
        return coreMatch(main, asst);
    }

    /**
     * The matcher's own rule, on rows of the same partner and currency.
     */
    protected abstract boolean coreMatch(BillSettleVO main, BillSettleVO asst);

    /**
     * True when one bill was made from the other (its head source bill is the other bill).
     */
    protected static boolean isSourceOf(BillSettleVO a, BillSettleVO b) {
        // A zero id counts as no bill. So two rows with id 0 and source bill 0 are not taken as
        // sources of each other.
        return (a.getId() != 0 && b.getSouBillId() == a.getId()) || (b.getId() != 0 && a.getSouBillId() == b.getId());
    }

    /**
     * True when the two values are equal and not empty.
     */
    protected static boolean sameValue(Object a, Object b) {
        // Two nulls or two empty strings never count as the same value, so a field left unfilled
        // on both sides does not match.
        return a != null && !"".equals(a) && Objects.equals(a, b);
    }
}
