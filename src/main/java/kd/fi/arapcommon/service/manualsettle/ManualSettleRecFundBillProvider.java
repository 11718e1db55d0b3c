package kd.fi.arapcommon.service.manualsettle;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Supplies receipts (cas_recbill) alone, without the AR received bills, as the fund side of a settlement of red AP
 * bills (relation aprecsettle).
 */
public class ManualSettleRecFundBillProvider extends ManualSettleRecBillProvider {

    public ManualSettleRecFundBillProvider(ManualProviderParam param) {
        super(param);
    }

    @Override
    public List<Object[]> getBillDataRows(boolean totalDisplay, QFilter gridFilter) {
        // Only the receipts' own rows are returned, so no AR received bills appear.
        return getOwnBillDataRows(totalDisplay, gridFilter);
    }
}
