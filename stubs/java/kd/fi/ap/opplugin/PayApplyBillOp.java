// Stand-in for the AP module: an operation plug-in of the payment apply bill (ap_payapply); it adds nothing to the
// shared base (ArapBaseOp): exec-control validators, the EAS-bill unaudit check, the amount-scope check on save and
// submit, and the app permission check.
package kd.fi.ap.opplugin;

import kd.fi.arapcommon.opplugin.ArapBaseOp;

public class PayApplyBillOp extends ArapBaseOp {
}
