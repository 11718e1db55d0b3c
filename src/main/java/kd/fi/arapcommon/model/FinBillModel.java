package kd.fi.arapcommon.model;

/**
 * 财务应收/应付单模型。
 * The field names of the AR finance bill (ar_finarbill: entry "entry", amounts recamount/e_recamount) or of the
 * AP finance bill (ap_finapbill: entry "detailentry", amounts pricetaxtotal/e_pricetaxtotal).
 */
public class FinBillModel extends BillModel {

    public FinBillModel(boolean isAr) {
        super(isAr ? "entry" : "detailentry", isAr ? "recamount" : "pricetaxtotal",
                isAr ? "e_recamount" : "e_pricetaxtotal");
    }
}
