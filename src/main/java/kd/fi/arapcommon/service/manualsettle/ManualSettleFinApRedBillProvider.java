package kd.fi.arapcommon.service.manualsettle;

/**
 * Supplies red AP finance bills (ap_finapbill with a negative open amount) for manual settle against receipts
 * (relation aprecsettle, a refund from the supplier).
 */
public class ManualSettleFinApRedBillProvider extends ManualSettleFinApBillProvider {

    public ManualSettleFinApRedBillProvider(ManualProviderParam param) {
        super(param);
        // A filterType of -1 selects only the bills whose open amount is below zero.
        this.filterType = -1;
    }
}
