package kd.fi.arapcommon.model;

/**
 * Gives the {@link BillModel} of an AR/AP bill entity.
 */
public class BillModelFactory {

    /**
     * The model of the entity: the AR financial bill keeps its source ids in {@code e_srcid}/{@code e_srcentryid},
     * the AP financial bill its lines under {@code detailentry} with {@code e_sourcebillid}/{@code
     * e_sourcebillentryid}; business bills, payment applications and the others use {@code entry} with
     * {@code e_srcbillid}/{@code e_srcentryid}.
     */
    public static BillModel getModel(String entityKey) {
        BillModel model = new BillModel();
        if ("ar_finarbill".equals(entityKey)) {
            model.E_SOURCEBILLID = "e_srcid";
        } else if ("ap_finapbill".equals(entityKey)) {
            model.ENTRY = "detailentry";
            model.E_SOURCEBILLID = "e_sourcebillid";
            model.E_SOURCEBILLENTRYID = "e_sourcebillentryid";
        }
        return model;
    }
}
