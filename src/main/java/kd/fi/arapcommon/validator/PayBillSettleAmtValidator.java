/*
 * Checks that each payment bill's entry rows are still wholly unsettled: settled amounts are zero
 * and unsettled amounts equal payable amounts, in both transaction and local currency.
 * preparePropertys lists the six entry fields that validate reads; validate itself also reads the
 * payable fields and the bill id. validate returns a map from bill id to one failure message, and
 * bills that pass get no key.
 */
package kd.fi.arapcommon.validator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.excecontrol.IOthersExecCtrlService;

public class PayBillSettleAmtValidator implements IOthersExecCtrlService {

    @Override
    public Set<String> preparePropertys() {
        Set<String> selectors = new HashSet<>(8);
        selectors.add("entry.e_payableamt");
        selectors.add("entry.e_payablelocamt");

        selectors.add("entry.e_settledamt");
        selectors.add("entry.e_settledlocalamt");

        selectors.add("entry.e_unsettledamt");
        selectors.add("entry.e_unsettledlocalamt");
        return selectors;
    }

    @Override
    public Map<Long, String> validate(DynamicObject[] payBills) {
        Map<Long, String> result = new HashMap<>(64);
        for (DynamicObject payBill : payBills) {
            long payBillId  = payBill.getLong("id");
            DynamicObjectCollection entry = payBill.getDynamicObjectCollection("entry");

            // Rows are checked in order, and the four checks run in a fixed order; the first
            // failure records a message and breaks out of the row loop, so each bill gets at most
            // one message, naming its earliest bad row.
            for (int i = 0; i < entry.size(); i++) {
                DynamicObject casPayRow = entry.get(i);

                BigDecimal ePayAbleAmt = casPayRow.getBigDecimal("e_payableamt");
                BigDecimal ePayAbleLocAmt = casPayRow.getBigDecimal("e_payablelocamt");

                // 检查已结算金额应为0
                if (BigDecimal.ZERO.compareTo(casPayRow.getBigDecimal("e_settledamt")) != 0) {
                    // Row numbers in messages are 1-based, so the third row (i = 2) is reported as
                    // row 3.
                    result.put(payBillId, String.format(ResManager.loadKDString("付款单第%1$s行“已结算金额”应为0，请检查。", "PayBillSettleAmtValidator_0", "fi-arapcommon"), i + 1));
                    break;
                }
                // 检查已结算金额（本位币）应为0
                if (BigDecimal.ZERO.compareTo(casPayRow.getBigDecimal("e_settledlocalamt")) != 0) {
                    result.put(payBillId, String.format(ResManager.loadKDString("付款单第%1$s行“已结算金额（本位币）”应为0，请检查。", "PayBillSettleAmtValidator_1", "fi-arapcommon"), i + 1));
                    break;
                }

                // 应付金额 = 未结算金额
                if (ePayAbleAmt.compareTo(casPayRow.getBigDecimal("e_unsettledamt")) != 0) {
                    result.put(payBillId, String.format(ResManager.loadKDString("付款单第%1$s行“未结算金额”应等于“应付金额”，请检查。", "PayBillSettleAmtValidator_2", "fi-arapcommon"), i + 1));
                    break;
                }
                // 应付本位币 = 未结算金额本位币
                if (ePayAbleLocAmt.compareTo(casPayRow.getBigDecimal("e_unsettledlocalamt")) != 0) {
                    result.put(payBillId, String.format(ResManager.loadKDString("付款单第%1$s行“未结算金额折本位币”应等于“应付折本币”，请检查。", "PayBillSettleAmtValidator_3", "fi-arapcommon"), i + 1));
                    break;
                }
            }
        }
        // Empty when every row passes or payBills is empty.
        return result;
    }
}
