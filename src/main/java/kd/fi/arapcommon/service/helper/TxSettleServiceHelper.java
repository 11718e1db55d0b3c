package kd.fi.arapcommon.service.helper;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.kdtx.ec.ECServiceHelper;

/**
 * Checks that payment and receipt bills hold no unfinished distributed transaction (funds in transit) before they
 * are settled by hand. The transactions of a cashier bill are kept under its entity as business type.
 */
public class TxSettleServiceHelper {

    /** Throws when one of the payment bills has an unfinished transaction. */
    public static void validatePayBillIsExistUnfinishedTx(List<String> billIds) {
        validate("cas_paybill", billIds, ResManager.loadKDString("付款单存在未完结的在途资金，不支持在结算工作台上参与结算。",
                "TxSettleServiceHelper_0", "fi-arapcommon"));
    }

    /** Throws when one of the receipt bills has an unfinished transaction. */
    public static void validateRecBillIsExistUnfinishedTx(List<String> billIds) {
        validate("cas_recbill", billIds, ResManager.loadKDString("收款单存在未完结的在途资金，不支持在结算工作台上参与结算。",
                "TxSettleServiceHelper_1", "fi-arapcommon"));
    }

    private static void validate(String businessType, List<String> billIds, String message) {
        List<String> unfinished = ECServiceHelper.loadUnfinishedTx(businessType, billIds);
        // Only bills returned as unfinished stop the settlement.
        if (!unfinished.isEmpty()) {
            // The unfinished ids follow the message in list form, as in "...[1001, 1002]".
            throw new KDBizException(message + unfinished);
        }
    }
}
