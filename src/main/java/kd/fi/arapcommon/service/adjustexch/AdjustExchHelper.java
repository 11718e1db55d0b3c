package kd.fi.arapcommon.service.adjustexch;

/**
 * Names of the exchange-adjustment entities of each side.
 */
public class AdjustExchHelper {

    /**
     * @param isAr the receivable side
     * @return the exchange-adjustment bill entity of the side
     */
    public static String getAdjExchBillEntityName(boolean isAr) {
        // The two names differ in form, so the entity cannot be built from an "ar"/"ap" prefix.
        return isAr ? "ar_adjustexchbill" : "ap_adjexchbill";
    }
}
