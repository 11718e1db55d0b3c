package kd.fi.arapcommon.model;

import kd.bos.exception.KDBizException;

/**
 * Gives the field-name model of a bill entity.
 */
public class BillModelFactory {

    public static BillModel getModel(String entityName) {
        switch (entityName) {
            case "ap_finapbill":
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
                throw new KDBizException("No bill model for entity " + entityName);
        }
    }
}
