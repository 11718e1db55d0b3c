package kd.fi.arapcommon.service.settleconsole;

import kd.fi.arapcommon.service.manualsettle.IManualSettleBillProvider;
import kd.fi.arapcommon.service.manualsettle.ManualSettleBillProviderFactory;

/**
 * The bill provider of a settle console grid. The console lists the same bills as the manual settle form, so its
 * provider is the manual-settle provider of the param's relation and side (main or assisting), which already picks
 * the red-bill provider for the relations that settle red bills (arpaysettle, aprecsettle) and the entity the
 * console caches for the side.
 */
public class BillDataProviderFactory {

    /**
     * @param entity the grid's bill entity, as the console caches it for the relation and side
     * @param red    whether the relation settles red bills
     * @return the provider, or null when the relation has none for the side
     */
    public static IBillDataProvider getBillProvider(String entity, boolean red, BillDataProviderParam param) {
        // The param's main flag picks the side. A null provider gives null rather than a wrapper,
        // so callers must check.
        IManualSettleBillProvider provider = param.isMain() ? ManualSettleBillProviderFactory.getMainBillProvider(param)
                : ManualSettleBillProviderFactory.getAsstBillProvider(param);
        return provider == null ? null : new ManualSettleBillDataProvider(provider, param);
    }
}
