package kd.fi.arapcommon.model;

import kd.bos.exception.KDBizException;

/**
 * 单据模型工厂：按单据实体取其模型。
 */
public class BillModelFactory {

    private static final BillModel AR_FIN = new FinBillModel(true);
    private static final BillModel AP_FIN = new FinBillModel(false);

    /**
     * The model of the bill entity; a FinBillModel for ar_finarbill and ap_finapbill.
     */
    public static BillModel getModel(String entity) {
        if ("ar_finarbill".equals(entity)) {
            return AR_FIN;
        }
        if ("ap_finapbill".equals(entity)) {
            return AP_FIN;
        }
        throw new KDBizException("no bill model for entity " + entity);
    }
}
