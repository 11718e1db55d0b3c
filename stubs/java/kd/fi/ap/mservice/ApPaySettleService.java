// Stand-in for the AP module: the payable/payment settle algorithm (relation appaysettle), unsettle only.
// Its plain effect: with red settle records asked for, each record gets a red twin (new id, amounts negated,
// "redsourceid" naming the original); otherwise the records are deleted.
package kd.fi.ap.mservice;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.fi.arapcommon.service.AbstractSettleTemplate;
import kd.fi.arapcommon.vo.UnSettleParam;

public class ApPaySettleService extends AbstractSettleTemplate {
    private static final String[] HEAD_AMOUNTS = {"totalsettleamt", "localtotalsettleamt", "swappl"};
    private static final String[] ENTRY_AMOUNTS = {"settleamt", "localsettleamt", "e_swappl"};

    @Override
    public void unSettle(DynamicObject[] settleRecords, UnSettleParam param) {
        for (DynamicObject record : settleRecords) {
            if (!param.isRedSettleRecord()) {
                // Unlike the AP module's unsettle, this stub never restores the bills' open
                // amounts.
                Store.delete(record.getDataEntityType().getName(), record.getPkValue());
                continue;
            }
            DynamicObject red = Store.copy(record, false);
            red.set("id", 0L);
            red.set("redsourceid", record.getPkValue());
            negate(red, HEAD_AMOUNTS);
            for (DynamicObject entry : red.getDynamicObjectCollection("entry")) {
                entry.set("id", 0L);
                negate(entry, ENTRY_AMOUNTS);
            }
            Store.save(red);
        }
    }

    private static void negate(DynamicObject row, String[] fields) {
        for (String f : fields) {
            BigDecimal v = row.getBigDecimal(f);
            row.set(f, v == null ? null : v.negate());
        }
    }
}
