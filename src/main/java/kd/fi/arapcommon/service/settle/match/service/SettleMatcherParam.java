package kd.fi.arapcommon.service.settle.match.service;

import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * What a settle matcher works with: the settle scheme.
 */
public class SettleMatcherParam {

    /**
     * May be null. AbstractSettleMatcher then requires equal currencies, and BotpMatcher then
     * skips its map.
     */
    private final SettleSchemeVO scheme;

    public SettleMatcherParam(SettleSchemeVO scheme) {
        this.scheme = scheme;
    }

    public SettleSchemeVO getScheme() {
        return scheme;
    }
}
