package kd.fi.arapcommon.model;

/**
 * Field names of an AR/AP bill, read from an instance so that each bill entity can give its own
 * names. The defaults are the names shared by most bills; subclasses change the ones that differ.
 */
public class BillModel {

    /** 主分录 */
    public String ENTRY = "entry";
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
    public String HEAD_PRICETAXTOTALLOC = "pricetaxtotalbase";
    public String HEAD_DUEDATE = "duedate";
    public String E_SOURCEBILLID = "e_sourcebillid";
    public String E_SOURCEBILLENTRYID = "e_sourcebillentryid";
    public String E_PRICETAXTOTAL = "e_pricetaxtotal";
    public String E_PRICETAXTOTALLOC = "e_pricetaxtotalbase";
    public String E_AMOUNT = "e_amount";
    public String E_MATERIAL = "e_material";
    public String E_QUANTITY = "e_quantity";
    /** 收付款条件 */
    public String HEAD_PAYCOND = "paycond";
    /** 核心单据类型、编号、id，合同号 */
    public String E_COREBILLTYPE = "e_corebilltype";
    public String E_COREBILLNO = "e_corebillno";
    public String E_COREBILLID = "e_corebillid";
    public String E_CONBILLNUMBER = "e_conbillnumber";
}
