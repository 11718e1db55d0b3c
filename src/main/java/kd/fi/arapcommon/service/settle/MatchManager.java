/*
 * Chooses the settlement matcher for a settlement scheme. A configured match service class name
 * takes priority: it is loaded by reflection, fetched as a bean and wrapped in a
 * SettleMatcherAdapter, and any failure on that path is rethrown as a RuntimeException. Otherwise
 * the scheme's flags are tested in a fixed order, and the first true flag picks the matcher bean,
 * with DefaultMatcher as the fallback. Every returned matcher has had initParam called with
 * parameters built from the same scheme.
 */
package kd.fi.arapcommon.service.settle;

import kd.fi.arapcommon.dev.BeanFactory;
import kd.fi.arapcommon.service.match.IMatchService;
import kd.fi.arapcommon.service.settle.match.service.BotpMatcher;
import kd.fi.arapcommon.service.settle.match.service.ConBillNoMatcher;
import kd.fi.arapcommon.service.settle.match.service.CoreBillNoMatcher;
import kd.fi.arapcommon.service.settle.match.service.DefaultMatcher;
import kd.fi.arapcommon.service.settle.match.service.ISettleMatcher;
import kd.fi.arapcommon.service.settle.match.service.LiquidateMatcher;
import kd.fi.arapcommon.service.settle.match.service.RPASchemeMatcher;
import kd.fi.arapcommon.service.settle.match.service.RecepitClaimMatcher;
import kd.fi.arapcommon.service.settle.match.service.SchemeMatcher;
import kd.fi.arapcommon.service.settle.match.service.SettleMatcherAdapter;
import kd.fi.arapcommon.service.settle.match.service.SettleMatcherParam;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * @Description 配置匹配服务
 */
public class MatchManager {

    /**
     * @param scheme 核销方案
     */
    public static ISettleMatcher getMatcher(SettleSchemeVO scheme) {
        ISettleMatcher matcher;
        //配置了匹配算法类,优先使用该算法
        String matchServiceClass = scheme.getMatchServiceClass();
        // A non-empty class name wins over every flag below, so a scheme that also has, say, the
        // liquidate flag set still gets the adapter.
        if (StringUtils.isNotEmpty(matchServiceClass)) {
            Class<?> serviceClass;
            try {
                // A class that cannot be found, or whose bean is not an IMatchService, ends up in
                // the catch below as a wrapped RuntimeException.
                serviceClass = Class.forName(matchServiceClass);
                IMatchService matchService = (IMatchService) BeanFactory.getBean(serviceClass);
                SettleMatcherAdapter settleMatcher = new SettleMatcherAdapter();
                settleMatcher.initParam(new SettleMatcherParam(scheme));
                settleMatcher.setMatchService(matchService);
                return settleMatcher;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (scheme.isLiquidateSettle()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(LiquidateMatcher.class);
        } else if (scheme.isOnlyByBotp()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(BotpMatcher.class);
        } else if (scheme.isOnlyByCoreBill()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(CoreBillNoMatcher.class);
        } else if (scheme.isOnlyByConBill()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(ConBillNoMatcher.class);
        } else if (scheme.isRpaSchemeSettle()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(RPASchemeMatcher.class);
        } else if (scheme.isSchemeSettle()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(SchemeMatcher.class);
        } else if (scheme.isClaim()) {
            matcher = (ISettleMatcher) BeanFactory.getBean(RecepitClaimMatcher.class);
        } else {
            matcher = (ISettleMatcher) BeanFactory.getBean(DefaultMatcher.class);
        }
        // Runs for every branch except the custom-class path, which initialises its adapter itself
        // before returning.
        matcher.initParam(new SettleMatcherParam(scheme));
        return matcher;
    }
}
