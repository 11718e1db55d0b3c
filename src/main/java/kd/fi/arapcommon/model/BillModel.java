package kd.fi.arapcommon.model;

/**
 * Field names of an AR/AP bill entity: the header's source bill type, the main entry and the entry's source
 * bill and source entry ids. {@link BillModelFactory} gives the model of each entity.
 */
public class BillModel {
    public String HEAD_SOURCEBILLTYPE = "sourcebilltype";
    public String ENTRY = "entry";
    public String E_SOURCEBILLID = "e_srcbillid";
    public String E_SOURCEBILLENTRYID = "e_srcentryid";
}
