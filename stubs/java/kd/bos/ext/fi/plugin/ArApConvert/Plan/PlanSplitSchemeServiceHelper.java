// Stand-in for the host platform: the conversion helpers' payment-plan split schemes. The module keeps the same
// lookups (kd.fi.arapcommon.service.plan.split.helper.PlanSplitSchemeServiceHelper): the enabled schemes of the
// bill type, and the one scheme whose conditions a bill meets; this stand-in answers through them.
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanSplitSchemeServiceHelper {
    public static DynamicObject[] getMatchSchemes(String finBillName, long orgId) {
        return kd.fi.arapcommon.service.plan.split.helper.PlanSplitSchemeServiceHelper.getMatchSchemes(finBillName, orgId);
    }

    public static DynamicObject matchSingleScheme(DynamicObject finBill, DynamicObject[] schemes) {
        return kd.fi.arapcommon.service.plan.split.helper.PlanSplitSchemeServiceHelper.matchSingleScheme(finBill, schemes);
    }
}
