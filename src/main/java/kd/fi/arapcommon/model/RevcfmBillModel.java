package kd.fi.arapcommon.model;

/**
 * Field names of the revenue confirmation bill (ar_revcfmbill).
 */
public class RevcfmBillModel extends BillModel {

    public RevcfmBillModel() {
        // The revenue confirmation bill names its open head amount "unverifyamt".
        HEAD_UNVERIFYAMOUNT = "unverifyamt";
    }
}
