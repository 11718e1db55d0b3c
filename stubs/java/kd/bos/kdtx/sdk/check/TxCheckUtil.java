// Stand-in for the host platform: looks up EC transactions that have not finished (their branch failed), by the
// business info they were registered with.
package kd.bos.kdtx.sdk.check;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;

public class TxCheckUtil {
    /** Unfinished transaction number to its business info, for those holding any of the given business ids. */
    public static Map<String, List<String>> loadUnfinishedTxBusinessInfo(List<String> businessIds) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        for (ECGlobalSession.Unfinished tx : ECGlobalSession.unfinished()) {
            List<String> hit = new ArrayList<>(tx.businessInfo);
            hit.retainAll(businessIds);
            if (!hit.isEmpty()) {
                result.put(tx.txBizNo, hit);
            }
        }
        return result;
    }

    /** The given business ids held by unfinished transactions of the business type. */
    public static List<String> loadUnfinishedTx(String businessType, List<String> businessIds) {
        List<String> result = new ArrayList<>();
        for (ECGlobalSession.Unfinished tx : ECGlobalSession.unfinished()) {
            if (businessType.equals(tx.businessType)) {
                for (String id : businessIds) {
                    if (tx.businessInfo.contains(id) && !result.contains(id)) {
                        result.add(id);
                    }
                }
            }
        }
        return result;
    }
}
