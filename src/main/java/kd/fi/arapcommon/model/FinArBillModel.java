/*
 * Renames the receivable bill's fields. Its lines stay under the inherited entry, and all other
 * names keep their defaults.
 */
package kd.fi.arapcommon.model;

/**
 * Field names of the receivable bill (ar_finarbill).
 */
public class FinArBillModel extends FinBillModel {

    public FinArBillModel() {
        HEAD_ISTRANSFER = "istransfer";
        // On both the head and the lines, the price-tax total is the receivable amount, in bill
        // and local currency.
        HEAD_PRICETAXTOTAL = "recamount";
        HEAD_PRICETAXTOTALLOC = "reclocalamt";
        HEAD_SETTLELOCALAMT = "settlelocalamt";
        HEAD_UNSETTLELOCALAMT = "unsettlelocalamt";
        // The source bill id is e_srcid here, unlike the e_srcbillid of the default and estimated
        // models.
        E_SOURCEBILLID = "e_srcid";
        E_SOURCEBILLENTRYID = "e_srcentryid";
        E_PRICETAXTOTAL = "e_recamount";
        E_PRICETAXTOTALLOC = "e_reclocalamt";
        E_MEASUREUNIT = "e_measureunit";
        E_LOCKEDAMT = "e_lockedamt";
        E_UNLOCKAMT = "e_unlockamt";
        E_UNVERIFYAMT = "e_unverifyamt";
        E_VERIFIEDAMT = "e_verifiedamt";
        E_VERIFIEDQTY = "e_verifiedqty";
        E_UNVERIFYQTY = "e_unverifyqty";
        // Fills the plan-by-rate names that BillModel leaves null.
        HEAD_ISBYRECORPAY_RATE = "isbyrecrate";
        P_RECORPAY_RATE = "p_recrate";
    }
}
