package kd.fi.arapcommon.service.settle.callscmc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Write-back of a settlement that offsets bills of one kind against each other (hedge): each changed row of a
 * written-back bill is written back by its own parameters, without the other side's rows.
 */
public abstract class AbstractHedgeSettleService extends AbstractCallOrderConService {

    @Override
    protected void buildWriteBackParamAndCall(DynamicObject[] wbAfterBills) {
        List<Map<String, Object>> allWriteBackParams = new ArrayList<>(64);
        for (DynamicObject mainBill : wbAfterBills) {
            if (!isMainBillLegal(mainBill)) {
                continue;
            }
            for (DynamicObject entry : mainBill.getDynamicObjectCollection(entryName)) {
                // The change is the after amount minus the before one: 300 before and 500 after
                // gives 200, and a reversal gives a negative change.
                BigDecimal before = wbBeforeAmountMap.getOrDefault(entry.getLong("id"), BigDecimal.ZERO);
                BigDecimal change = entry.getBigDecimal(eSettleAmtName).subtract(before);
                // Rows the settlement did not change are not written back.
                if (change.signum() == 0) {
                    continue;
                }
                Map<String, Object> param = orderConParamBuilder.buildParam(change, mainBill, entry);
                // A builder returns an empty map for a row without a core bill; such rows are
                // skipped.
                if (param == null || param.isEmpty()) {
                    continue;
                }
                param.put("settleRelation", scheme.getSettleRelation());
                allWriteBackParams.add(param);
                callSCMC(allWriteBackParams, false);
            }
        }
        // Sends whatever is left below a full batch.
        callSCMC(allWriteBackParams, true);
    }
}
