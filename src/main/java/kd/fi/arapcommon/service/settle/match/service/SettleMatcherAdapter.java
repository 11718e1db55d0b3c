package kd.fi.arapcommon.service.settle.match.service;


import kd.fi.arapcommon.service.match.IMatchService;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * A match service that a scheme names by class, used as a settle matcher: the service alone decides whether a main
 * and an assistant row match.
 */
public class SettleMatcherAdapter implements ISettleMatcher {

    private SettleSchemeVO scheme;
    private IMatchService matchService;

    @Override
    public void initParam(SettleMatcherParam param) {
        this.scheme = param.getScheme();
    }

    public void setMatchService(IMatchService matchService) {
        this.matchService = matchService;
    }

    @Override
    public boolean isMatch(BillSettleVO main, BillSettleVO asst) {
        // setMatchService must be called before matching. Partner and currency are not checked
        // here; the service alone decides.
        return matchService.match(main, asst, scheme);
    }
}
