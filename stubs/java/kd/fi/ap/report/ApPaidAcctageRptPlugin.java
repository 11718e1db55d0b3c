// Stand-in for the AP module: the aging report of prepayments (paid bills) on the supply-chain report framework,
// as the AR aging report (kd.fi.ar.report.ArAcctageRptPlugin) with the paid-bill scene (PaidBillAcctageImpl), the
// payable aging groups and each entry row's unsettled amounts.
package kd.fi.ap.report;

import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.fi.ar.report.ArAcctageRptPlugin;
import kd.fi.arapcommon.report.acctagev2.IAcctage;
import kd.fi.arapcommon.report.acctagev2.impl.PaidBillAcctageImpl;

public class ApPaidAcctageRptPlugin extends ArAcctageRptPlugin {
    @Override
    protected boolean isAr() {
        return false;
    }

    @Override
    protected String entity() {
        return "ap_paidbill";
    }

    @Override
    protected String[] openAmountFields() {
        return new String[] {"entry.e_unsettledamt", "entry.e_unsettledlocalamt"};
    }

    @Override
    protected IAcctage scene(ReportDataCtx ctx) {
        return new PaidBillAcctageImpl(ctx);
    }
}
