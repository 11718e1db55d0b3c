package kd.fi.arapcommon.service.manualsettle;

/**
 * Supplies red AR finance bills (ar_finarbill with a negative open amount) for manual settle against pay bills
 * (relation arpaysettle, a refund to the customer).
 */
public class ManualSettleFinArRedBillProvider extends ManualSettleFinArBillProvider {

    public ManualSettleFinArRedBillProvider(ManualProviderParam param) {
        super(param);
        // A filterType of -1 selects only the bills whose open amount is below zero.
        this.filterType = -1;
    }
}
