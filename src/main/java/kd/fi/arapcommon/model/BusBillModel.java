/*
 * Holds the field names that the estimated AR and AP bill models share: head status, counterparty
 * and invoiced or unwritten-off amounts, plus the line write-off and invoicing quantities and
 * amounts. The names are public instance fields, so each model object carries its own copy. The
 * constructor replaces the two source-id names inherited from BillModel.
 */
package kd.fi.arapcommon.model;

/**
 * Field names of an estimated (business) AR/AP bill: its invoicing and write-off fields. The AR
 * and AP bills share these names.
 */
public abstract class BusBillModel extends BillModel {

    public String HEAD_REMARK = "remark";
    public String HEAD_ISADJUST = "isadjust";
    public String HEAD_ISPERIOD = "isperiod";
    public String HEAD_PAYPROPERTY = "payproperty";
    public String HEAD_BILLSTATUS = "billstatus";
    public String HEAD_BILLTYPE = "billtype";
    public String HEAD_ASSTACT = "asstact";
    public String HEAD_ASSTACTTYPE = "asstacttype";
    /**
     * These are the invoiced head amounts; uninvoicedamt itself is named in BillModel.
     */
    public String HEAD_INVOICEDAMT = "invoicedamt";
    public String HEAD_INVOICEDLOCAMT = "invoicedlocamt";
    public String HEAD_UNINVOICEDLOCAMT = "uninvoicedlocamt";
    /**
     * Open write-off amounts on the head, split into the total, the amount without tax, and the
     * tax, each in bill and local currency.
     */
    public String HEAD_UNWOFFAMT = "unwoffamt";
    public String HEAD_UNWOFFLOCAMT = "unwofflocamt";
    public String HEAD_UNWOFFNOTAXAMT = "unwoffnotaxamt";
    public String HEAD_UNWOFFNOTAXLOCAMT = "unwoffnotaxlocamt";
    public String HEAD_UNWOFFTAX = "unwofftax";
    public String HEAD_UNWOFFTAXLOCAL = "unwofftaxlocal";
    public String E_EXPENSEITEM = "e_expenseitem";
    public String E_ISWRITEOFF = "e_iswriteoff";
    public String E_UNWOFFQTY = "e_unwoffqty";
    public String E_UNWOFFAMT = "e_unwoffamt";
    public String E_UNWOFFLOCAMT = "e_unwofflocamt";
    public String E_UNWOFFNOTAXAMT = "e_unwoffnotaxamt";
    public String E_UNWOFFNOTAXLOCAMT = "e_unwoffnotaxlocamt";
    public String E_UNWOFFTAX = "e_unwofftax";
    public String E_UNWOFFTAXLOCAL = "e_unwofftaxlocal";
    public String E_INVOICEDQTY = "e_invoicedqty";
    public String E_UNINVOICEDQTY = "e_uninvoicedqty";
    public String E_INVOICEDLOCAMT = "e_invoicedlocamt";
    public String E_INVOICEDONOTAXAMT = "e_invoicednotaxamt";
    public String E_INVNOTAXLOCALAMT = "e_invnotaxlocalamt";
    public String E_UNINVNOTAXAMT = "e_uninvnotaxamt";
    public String E_UNINVNOTAXLOCALAMT = "e_uninvnotaxlocalamt";

    /**
     * This constructor is protected and runs before any subclass constructor. As a result, both
     * estimated bill models read source ids from e_srcbillid and e_srcentryid, the same names the
     * factory's default model sets.
     */
    protected BusBillModel() {
        E_SOURCEBILLID = "e_srcbillid";
        E_SOURCEBILLENTRYID = "e_srcentryid";
    }
}
