package kd.fi.arapcommon.model;

/**
 * Gives the field-name model of a bill entity.
 */
public class BillModelFactory {

    public static BillModel getModel(String entityName) {
        // A null entity name throws NullPointerException from the string switch.
        switch (entityName) {
            case "ap_finapbill":
                // Each call returns a new model, so a caller may change its fields without
                // affecting other callers.
                return new FinApBillModel();
            case "ar_finarbill":
                return new FinArBillModel();
            case "ar_revcfmbill":
                return new RevcfmBillModel();
            case "ap_busbill":
                return new BusApBillModel();
            case "ar_busbill":
                return new BusArBillModel();
            default:
                // payment applications, invoices and the other bills keep their lines under "entry" with the
                // source ids in e_srcbillid/e_srcentryid
                BillModel model = new BillModel();
                model.E_SOURCEBILLID = "e_srcbillid";
                model.E_SOURCEBILLENTRYID = "e_srcentryid";
                return model;
        }
    }
}
