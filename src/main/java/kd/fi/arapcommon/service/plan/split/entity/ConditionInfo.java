package kd.fi.arapcommon.service.plan.split.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of a payment (or receipt) condition: its share in percent and the due date it gives.
 */
public class ConditionInfo {

    private final BigDecimal rate;
    private final Date dueDate;

    /**
     * The rate is the percent as stored on the condition row; the due date is null when no base
     * date was known.
     */
    public ConditionInfo(BigDecimal rate, Date dueDate) {
        this.rate = rate;
        this.dueDate = dueDate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public Date getDueDate() {
        return dueDate;
    }
}
