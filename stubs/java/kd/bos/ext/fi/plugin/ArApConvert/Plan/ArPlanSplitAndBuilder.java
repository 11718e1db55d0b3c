// Stand-in for the host platform: builds the receivable plan (planentity) of an AR finance bill. Its plain effect:
// the plan rows are replaced by one row for the whole receivable (recamount, reclocalamt), due on the bill's due
// date, else its business date; a split scheme's rules are not applied.
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ArPlanSplitAndBuilder {
    public static void splitAndBuild(DynamicObject finArBill, DynamicObject splitScheme) {
        DynamicObjectCollection plans = finArBill.getDynamicObjectCollection("planentity");
        plans.clear();
        DynamicObject plan = new DynamicObject(plans.getDynamicObjectType());
        plan.set("planduedate", finArBill.getDate("duedate") != null ? finArBill.getDate("duedate") : finArBill.getDate("bizdate"));
        plan.set("planpricetax", finArBill.getBigDecimal("recamount"));
        plan.set("unplanlockamt", finArBill.getBigDecimal("recamount"));
        plan.set("unplansettleamt", finArBill.getBigDecimal("recamount"));
        plan.set("planpricetaxloc", finArBill.getBigDecimal("reclocalamt"));
        plan.set("unplansettlelocamt", finArBill.getBigDecimal("reclocalamt"));
        plans.add(plan);
    }
}
