// Stand-in for the AP module: the submit check of the AP liquidation bill (ap_liquidation); it gives the shared
// liquidation check (AbsVerifyLiquidationValidator) its entity and the AP side.
package kd.fi.ap.validator;

import kd.fi.arapcommon.validator.AbsVerifyLiquidationValidator;

public class ApLiquidationVerifyValidator extends AbsVerifyLiquidationValidator {
    @Override
    protected String getBillEntity() {
        return "ap_liquidation";
    }

    @Override
    protected boolean isAp() {
        return true;
    }
}
