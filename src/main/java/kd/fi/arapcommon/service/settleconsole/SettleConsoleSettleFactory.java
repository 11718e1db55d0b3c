package kd.fi.arapcommon.service.settleconsole;

import kd.fi.arapcommon.service.IManualSettleService;
import kd.fi.arapcommon.factory.SettleServiceFactory;

/**
 * The manual settle service the settle console settles a relation with: the one the settle service factory
 * registers for the relation.
 */
public class SettleConsoleSettleFactory {

    public static IManualSettleService getManualService(String settleRelation) {
        // The console makes no choice of its own; it uses whatever the settle service factory
        // registers for the relation.
        return SettleServiceFactory.getManualService(settleRelation);
    }
}
