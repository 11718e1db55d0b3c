package kd.fi.arapcommon.model;

/**
 * 单据模型：单据的字段标识。
 * The field names of an AR/AP bill, so that code serving several bill entities reads each one by its own names.
 * Names of entry row ids and seqs (ENTRY_PK, E_SEQ, P_ENTRY_PK, P_SEQ) are full paths ("detailentry.id"); the
 * other entry field names are bare.
 */
public class BillModel {

    /** Header: organisation, bill number, price-and-tax total. */
    public final String HEAD_ORG;
    public final String HEAD_BILLNO;
    public final String HEAD_PRICETAXTOTAL;

    /** Detail (material) entry and its fields. */
    public final String ENTRY;
    public final String ENTRY_PK;
    public final String E_SEQ;
    public final String E_PRICETAXTOTAL;
    public final String E_SPLITDIMENSION_ID;

    /** Plan entry and its fields. */
    public final String P_ENTRY;
    public final String P_ENTRY_PK;
    public final String P_SEQ;
    public final String P_PLANPRICETAX;
    public final String P_PLANPRICETAXLOC;
    public final String P_SPLITDIMENSION_ID;

    protected BillModel(String entry, String headPriceTaxTotal, String entryPriceTaxTotal) {
        HEAD_ORG = "org";
        HEAD_BILLNO = "billno";
        HEAD_PRICETAXTOTAL = headPriceTaxTotal;
        ENTRY = entry;
        ENTRY_PK = entry + ".id";
        E_SEQ = entry + ".seq";
        E_PRICETAXTOTAL = entryPriceTaxTotal;
        E_SPLITDIMENSION_ID = "e_splitdimensionid";
        P_ENTRY = "planentity";
        P_ENTRY_PK = P_ENTRY + ".id";
        P_SEQ = P_ENTRY + ".seq";
        P_PLANPRICETAX = "planpricetax";
        P_PLANPRICETAXLOC = "planpricetaxloc";
        P_SPLITDIMENSION_ID = "p_splitdimensionid";
    }
}
