package kd.fi.arapcommon.service.manualsettle;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Supplies pay bills (cas_paybill) alone, without the AP paid bills, as the fund side of a settlement of red AR
 * bills (relation arpaysettle).
 */
public class ManualSettlePayFundBillProvider extends ManualSettlePayBillProvider {

    public ManualSettlePayFundBillProvider(ManualProviderParam param) {
        super(param);
    }

    @Override
    public List<Object[]> getBillDataRows(boolean totalDisplay, QFilter gridFilter) {
        // Only the pay bills' own rows are returned, so no AP paid bills appear.
        return getOwnBillDataRows(totalDisplay, gridFilter);
    }
}
