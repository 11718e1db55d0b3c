// Stand-in for the AP module: the payable RPA settlement scheme form, a plain subclass of the shared
// AbstractRPASettleSchemeEdit naming its scheme and rule entities.
package kd.fi.ap.formplugin;

import kd.fi.arapcommon.form.AbstractRPASettleSchemeEdit;

public class ApRPASettleSchemeEdit extends AbstractRPASettleSchemeEdit {
    @Override
    protected String settleSchemeEntity() {
        return "ap_rpa_settlescheme";
    }

    @Override
    protected String settleSchemeRuleEntity() {
        return "ap_rpa_settlerule";
    }
}
