/*
 * Reads two switches from StdConfig and finds the latest plan due date among plan entries; the
 * methods share no state.
 */
package kd.fi.arapcommon.service.plan.split.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.arapcommon.util.StdConfig;

public class PlanSplitServiceHelper {
    /**
     * 是否按合同分摊
     * @return true 按合同分摊
     */
    public static boolean isSplitByCoreBill(){
        // A missing or empty setting counts as true, so only a set value other than exactly "true"
        // turns it off, e.g. "TRUE" or "false" gives false.
        String isSplitByCoreBill = StdConfig.get("isSplitByCoreBill");
        return  isSplitByCoreBill == null || "".equals(isSplitByCoreBill)  || "true".equals(isSplitByCoreBill);
    }

    /**
     * 是否允许物料分摊到计划分录
     * @return
     */
    public static boolean allowMaterialSplitPlanEntry(){
        String allowMaterialSplitPlanEntry = StdConfig.get("allowMaterialSplitPlanEntry");
        // Opposite default: off unless the value is exactly "true".
        return "true".equals(allowMaterialSplitPlanEntry);
    }

    /**
     * 获取计划分录中最晚的到期日
     * @param planEntries
     * @return
     */
    public static Date getPlanMaxDueDate(DynamicObjectCollection planEntries) {
        // Returns null for an empty collection. The first entry's date seeds the result even when
        // it is null, and a null result is replaced by the next entry's date, so nulls are
        // skipped: null, day 5, day 3 give day 5. Equal dates keep the earlier entry's.
        Date planMaxDueDate =  null;
        // 获取计划分解最晚到期日
        for(DynamicObject planEntry : planEntries) {
            Date planEntryDueDate = planEntry.getDate("planduedate");
            if(planMaxDueDate == null) {
                planMaxDueDate = planEntryDueDate;
            } else if (planEntryDueDate != null){
                planMaxDueDate = planEntryDueDate.after(planMaxDueDate) ? planEntryDueDate : planMaxDueDate;
            }
        }
        return planMaxDueDate;
    }
}
