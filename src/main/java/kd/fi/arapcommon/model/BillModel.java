package kd.fi.arapcommon.model;

/**
 * Field names of an AR/AP bill, read from an instance so that each bill entity can give its own
 * names. The defaults are the names shared by most bills; subclasses change the ones that differ.
 */
public class BillModel {

    /** 主分录 */
    public String ENTRY = "entry";
    /**
     * These are public instance fields, not constants, so subclass constructors and
     * BillModelFactory can reassign them per entity. Read them from the model of the bill's own
     * entity.
     */
    public String HEAD_PK = "id";
    public String HEAD_ORG = "org";
    public String HEAD_BILLNO = "billno";
    public String HEAD_BIZDATE = "bizdate";
    public String HEAD_CURRENCY = "currency";
    public String HEAD_BASECURRENCY = "basecurrency";
    public String HEAD_EXCHANGERATE = "exchangerate";
    public String HEAD_EXRATETABLE = "exratetable";
    public String HEAD_SOURCEBILLID = "sourcebillid";
    public String HEAD_SOURCEBILLTYPE = "sourcebilltype";
    public String HEAD_SOURCEBILLNO = "sourcebillno";
    public String HEAD_ISWRITTENOFF = "iswrittenoff";
    public String HEAD_HADWRITTENOFF = "hadwrittenoff";
    public String HEAD_AMOUNT = "amount";
    public String HEAD_UNVERIFYAMOUNT = "unverifyamount";
    public String HEAD_VERIFYSTATUS = "verifystatus";
    public String HEAD_PRICETAXTOTAL = "pricetaxtotal";
    /**
     * FinArBillModel renames this local-currency total to "reclocalamt", and the head total above
     * to "recamount".
     */
    public String HEAD_PRICETAXTOTALLOC = "pricetaxtotalbase";
    public String HEAD_DUEDATE = "duedate";
    /**
     * The line source ids default to these names. BusBillModel, FinArBillModel and the factory's
     * default branch set other names.
     */
    public String E_SOURCEBILLID = "e_sourcebillid";
    public String E_SOURCEBILLENTRYID = "e_sourcebillentryid";
    public String E_PRICETAXTOTAL = "e_pricetaxtotal";
    public String E_PRICETAXTOTALLOC = "e_pricetaxtotalbase";
    public String E_AMOUNT = "e_amount";
    public String E_MATERIAL = "e_material";
    public String E_QUANTITY = "e_quantity";

    /*
     * Line price fields, shared by finance and business bills (the whole-bill discount and the line
     * recalculation read them).
     */
    public String HEAD_ISINCLUDETAX = "isincludetax";
    public String HEAD_ISPRICETOTAL = "ispricetotal";
    public String HEAD_QUOTATION = "quotation";
    public String HEAD_LOCALAMT = "localamt";
    public String HEAD_TAX = "tax";
    public String HEAD_TAXLOCAMT = "taxlocamt";
    public String HEAD_UNINVOICEDAMT = "uninvoicedamt";
    public String E_TAXRATE = "e_taxrate";
    public String E_UNITPRICE = "e_unitprice";
    public String E_TAXUNITPRICE = "e_taxunitprice";
    public String E_ACTUNITPRICE = "e_actunitprice";
    public String E_ACTTAXUNITPRICE = "e_acttaxunitprice";
    public String E_DISCOUNTMODE = "e_discountmode";
    public String E_DISCOUNTRATE = "e_discountrate";
    public String E_DISCOUNTAMOUNT = "e_discountamount";
    public String E_DISCOUNTLOCALAMT = "e_discountlocalamt";
    public String E_ISPRESENT = "e_ispresent";
    public String E_LOCALAMT = "e_localamt";
    public String E_TAX = "e_tax";
    public String E_TAXLOCALAMT = "e_taxlocalamt";
    public String E_INVOICEDAMT = "e_invoicedamt";
    public String E_UNINVOICEDAMT = "e_uninvoicedamt";
    public String E_UNINVOICEDLOCAMT = "e_uninvoicedlocamt";

    /*
     * Row ids and seqs as full paths, and the payment plan with the split dimension of its rows and of the
     * detail rows.
     */
    public String ENTRY_PK = "entry.id";
    public String E_SEQ = "entry.seq";
    public String E_SPLITDIMENSION_ID = "e_splitdimensionid";
    public String P_ENTRY = "planentity";
    /**
     * P_ENTRY_PK and P_SEQ are likewise paths under P_ENTRY.
     */
    public String P_ENTRY_PK = "planentity.id";
    public String P_SEQ = "planentity.seq";
    public String P_PLANPRICETAX = "planpricetax";
    public String P_PLANPRICETAXLOC = "planpricetaxloc";
    public String P_SPLITDIMENSION_ID = "p_splitdimensionid";

    /** The payment condition, and the core bill (type, number, id) and contract number of a row. */
    public String HEAD_PAYCOND = "paycond";
    public String E_COREBILLTYPE = "e_corebilltype";
    public String E_COREBILLNO = "e_corebillno";
    public String E_COREBILLID = "e_corebillid";
    public String E_CONBILLNUMBER = "e_conbillnumber";

    /*
     * What the plan split fills: the head's split scheme, settlement type and "plan rows by rate" switch, and
     * each plan row's due date, settlement type, rate, open amounts and core bill (type, number, id, contract).
     */
    public String HEAD_SPLITSCHEME = "splitscheme";
    public String HEAD_SETTLEMENTTYPE = "settlementtype";
    /**
     * This has no default. Only FinApBillModel and FinArBillModel set it, so on every other model
     * it is null.
     */
    public String HEAD_ISBYRECORPAY_RATE;
    public String P_PLANDUEDATE = "planduedate";
    public String P_PLANSETTLETYPE = "plansettletype";
    /**
     * This has no default, like HEAD_ISBYRECORPAY_RATE, and is null outside the two finance bill
     * models.
     */
    public String P_RECORPAY_RATE;
    public String P_UNPLANLOCKAMT = "unplanlockamt";
    public String P_UNPLANSETTLEAMT = "unplansettleamt";
    public String P_UNPLANSETTLELOCAMT = "unplansettlelocamt";
    public String P_COREBILLTYPE = "plancorebilltype";
    public String P_COREBILLNO = "plancorebillno";
    public String P_COREBILLID = "plancorebillid";
    public String PLAN_PLANCONTRACT = "plancontract";
}
