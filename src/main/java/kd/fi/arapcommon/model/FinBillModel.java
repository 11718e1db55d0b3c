package kd.fi.arapcommon.model;

/**
 * Field names of a financial AR/AP bill: its settlement, verification and payment plan fields.
 */
public abstract class FinBillModel extends BillModel {

    /**
     * Fields without a default stay null unless a subclass constructor sets them. FinApBillModel
     * and FinArBillModel set every one of them.
     */
    public String HEAD_ISTRANSFER;
    public String HEAD_SETTLESTATUS = "settlestatus";
    public String HEAD_SETTLEAMOUNT = "settleamount";
    public String HEAD_UNSETTLEAMOUNT = "unsettleamount";
    public String HEAD_SETTLELOCALAMT;
    public String HEAD_UNSETTLELOCALAMT;
    public String E_MEASUREUNIT;
    public String E_BASEUNIT = "e_baseunit";
    public String E_LOCKEDAMT;
    public String E_UNLOCKAMT;
    public String E_UNVERIFYAMT;
    public String E_VERIFIEDAMT;
    public String E_VERIFIEDQTY;
    public String E_UNVERIFYQTY;
    /**
     * Verified and open quantities in the base unit, beside E_VERIFIEDQTY and E_UNVERIFYQTY in the
     * line's unit.
     */
    public String ENTRY_VERIFYBASEQTY = "e_verifybaseqty";
    public String ENTRY_UNVERIFYBASEQTY = "e_unverifybaseqty";

    /** The payment plan rows (the plan entry and the fields the plan split fills are named in BillModel). */
    public String P_PLANLOCKEDAMT = "planlockedamt";
    public String P_PLANSETTLEDAMT = "plansettledamt";
    public String P_PLANSETTLEDLOCAMT = "plansettledlocamt";

    /*
     * Adjustment and open amounts of the finance bill's lines and head.
     */
    public String HEAD_ADJUSTAMOUNT = "adjustamount";
    public String HEAD_ADJUSTLOCALAMT = "adjustlocalamt";
    public String E_ADJUSTAMOUNT = "e_adjustamount";
    public String E_ADJUSTLOCALAMT = "e_adjustlocalamt";
    public String E_UNSETTLEAMT = "e_unsettleamt";
    public String E_UNSETTLELOCALAMT = "e_unsettlelocalamt";
}
