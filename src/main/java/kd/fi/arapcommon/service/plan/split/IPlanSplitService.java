package kd.fi.arapcommon.service.plan.split;

import java.util.List;

import kd.fi.arapcommon.service.plan.split.entity.PlanRowData;

/**
 * Splits the plan (payment schedule) rows of a financial bill.
 */
public interface IPlanSplitService {

    /**
     * The plan rows of the bill, in order.
     */
    List<PlanRowData> execute();
}
