package kd.fi.arapcommon.service.plan.split.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.service.plan.split.entity.ConditionInfo;

/**
 * Payment (receipt) conditions of a financial bill. A condition has an entry "entry" whose rows give a share of the
 * amount in percent ("rate") and the days after the base date it falls due ("days").
 */
public class ConditionServiceHelper {

    /**
     * The base date the condition's days count from: the bill's due date, or its business date when it has none.
     */
    public static Date getBasicDate(DynamicObject finBill) {
        Date dueDate = finBill.getDate("duedate");
        // Null when the bill has neither date; loadConditionInfo then leaves every due date null.
        return dueDate != null ? dueDate : finBill.getDate("bizdate");
    }

    /**
     * The condition's rows, in order: each row's rate and its due date (base date plus the row's days).
     */
    public static List<ConditionInfo> loadConditionInfo(DynamicObject payCondition, Date basicDate) {
        List<ConditionInfo> infos = new ArrayList<>();
        for (DynamicObject row : payCondition.getDynamicObjectCollection("entry")) {
            BigDecimal rate = row.getBigDecimal("rate");
            Date dueDate = null;
            if (basicDate != null) {
                // A fresh calendar per row, so each row counts its days from the base date, not
                // from the previous row: base 1 March with days 30 and 60 gives 31 March and 30
                // April.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(basicDate);
                calendar.add(Calendar.DAY_OF_MONTH, row.getInt("days"));
                dueDate = calendar.getTime();
            }
            infos.add(new ConditionInfo(rate, dueDate));
        }
        return infos;
    }
}
