package kd.fi.arapcommon.service.manualsettle;

/**
 * The provider of the assisting side that gives the filter of the bills matching a bill a link opened the manual
 * settle form with ({@link IManualSettleBillProvider#getServletFilter}): the same providers as the manual settle
 * form's.
 */
public class ManualSettleServletBillProviderFactory {

    public static IManualSettleBillProvider getAsstBillProvider(ManualProviderParam param) {
        // Delegates, so the linked-bill filter comes from the same provider the manual settle form
        // uses.
        return ManualSettleBillProviderFactory.getAsstBillProvider(param);
    }
}
