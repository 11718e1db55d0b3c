// Stand-in for the AR module: the EC branch that writes verified amounts back (fi.ar.VerifyWriteBackECService).
// For each verification record of the parameter, the verified bill (ar_finarbill "billid") has its unverifyamount
// reduced by the record's verifyamt. A missing bill, or an amount beyond the bill's unverified amount, fails the
// branch, which leaves the transaction unfinished.
package kd.fi.ar.mservice;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.stub.Store;

public class VerifyWriteBackECService extends BaseECService {
    @Override
    protected DtxResponse doExecute(Object ecParam, Object trxInfoParam) {
        for (Object recordId : (List<?>) ((CommonParam) ecParam).get("recordIds")) {
            DynamicObject record = Store.get("ar_verifyrecord", recordId);
            DynamicObject bill = Store.get("ar_finarbill", record.getLong("billid"));
            if (bill == null) {
                throw new KDBizException("verified bill " + record.getLong("billid") + " does not exist");
            }
            BigDecimal amount = record.getBigDecimal("verifyamt");
            BigDecimal open = bill.getBigDecimal("unverifyamount");
            if (amount.abs().compareTo(open.abs()) > 0) {
                throw new KDBizException("verified amount " + amount + " exceeds the unverified " + open + " of bill "
                        + bill.getString("billno"));
            }
            bill.set("unverifyamount", open.subtract(amount));
            Store.save(bill);
        }
        return null;
    }
}
