/*
 * Renames the payable bill's fields where they differ from the shared and finance-bill defaults;
 * every name not set here keeps its inherited value.
 */
package kd.fi.arapcommon.model;

/**
 * Field names of the payable bill (ap_finapbill).
 */
public class FinApBillModel extends FinBillModel {

    /**
     * The lines live under detailentry, so the entry name and its full id and seq paths change
     * together. If they were left as entry.id and entry.seq, path lookups would miss the payable
     * lines.
     */
    public FinApBillModel() {
        ENTRY = "detailentry";
        ENTRY_PK = "detailentry.id";
        E_SEQ = "detailentry.seq";
        HEAD_ISTRANSFER = "istanspay";
        HEAD_SETTLELOCALAMT = "settleamountbase";
        HEAD_UNSETTLELOCALAMT = "unsettleamountbase";
        E_MATERIAL = "material";
        E_MEASUREUNIT = "measureunit";
        E_QUANTITY = "quantity";
        E_LOCKEDAMT = "lockedamt";
        E_UNLOCKAMT = "unlockamt";
        E_UNVERIFYAMT = "e_unverifyamount";
        E_VERIFIEDAMT = "verifyamount";
        E_VERIFIEDQTY = "verifyquantity";
        E_UNVERIFYQTY = "unverifyquantity";
        // Fills the plan-by-rate names that BillModel leaves null.
        HEAD_ISBYRECORPAY_RATE = "isbypayrate";
        P_RECORPAY_RATE = "p_payrate";
        E_TAXRATE = "taxrate";
        E_LOCALAMT = "e_amountbase";
        E_COREBILLTYPE = "corebilltype";
        E_COREBILLNO = "corebillno";
        E_COREBILLID = "corebillid";
    }
}
