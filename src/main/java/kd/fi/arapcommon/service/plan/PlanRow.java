package kd.fi.arapcommon.service.plan;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 收付款计划行: one row of a finance bill's payment plan, its due date and its planned price-tax amount.
 */
public class PlanRow {
    private final Date dueDate;
    private final BigDecimal planAmt;

    /**
     * Both fields are final, so a row never changes once built.
     */
    public PlanRow(Date dueDate, BigDecimal planAmt) {
        this.dueDate = dueDate;
        this.planAmt = planAmt;
    }

    /** 到期日 */
    public Date getDueDate() {
        return dueDate;
    }

    /** 计划价税合计 */
    public BigDecimal getPlanAmt() {
        return planAmt;
    }
}
