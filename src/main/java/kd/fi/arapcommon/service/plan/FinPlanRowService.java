package kd.fi.arapcommon.service.plan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 财务应收/应付单收付款计划计算: works out the payment plan of a finance bill from its header: one row for the whole
 * price-tax total, due on the bill's due date (its business date when the due date is empty). A bill with a zero
 * total has no plan row.
 */
public class FinPlanRowService {

    /**
     * @param finBill ar_finarbill or ap_finapbill, header totals already set
     * @return the plan rows, in due-date order
     */
    public List<PlanRow> calculatePlanRows(DynamicObject finBill) {
        // The entity name prefix picks the total field: ar_ bills hold it in recamount, all others
        // in pricetaxtotal.
        boolean isAr = finBill.getDataEntityType().getName().startsWith("ar_");
        BigDecimal total = finBill.getBigDecimal(isAr ? "recamount" : "pricetaxtotal");
        List<PlanRow> rows = new ArrayList<>(1);
        // A zero total gives an empty list; a negative total still gives one row.
        if (total.signum() == 0) {
            return rows;
        }
        Date dueDate = finBill.getDate("duedate");
        if (dueDate == null) {
            dueDate = finBill.getDate("bizdate");
        }
        rows.add(new PlanRow(dueDate, total));
        return rows;
    }
}
