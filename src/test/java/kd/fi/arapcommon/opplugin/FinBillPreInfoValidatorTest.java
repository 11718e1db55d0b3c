/*
 * Runs the fin-bill-pre-info scenario once and reads step 0 as the submit result and step 1 as the
 * audit result. Each refused bill id is mapped to its message.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The pre-entry (prepaid) rows of AP finance bills on submit and audit, as bound.
 */
public class FinBillPreInfoValidatorTest {

    /**
     * Shared by all tests, so the scenario runs only once, when the class loads.
     */
    private static final List<Object> STEPS = ScenarioTestHelper.run("fin-bill-pre-info.json");

    private static JSONObject result(int i) {
        return ScenarioTestHelper.json(STEPS.get(i)).getJSONObject("result");
    }

    /**
     * Builds a pk-to-message map for step i; if one bill has several errors, only the last message
     * is kept.
     */
    private static Map<Integer, String> errors(int i) {
        Map<Integer, String> errors = new HashMap<>();
        JSONArray array = result(i).getJSONArray("errors");
        for (int j = 0; j < array.size(); j++) {
            errors.put(array.getJSONObject(j).getIntValue("pk"), array.getJSONObject(j).getString("message"));
        }
        return errors;
    }

    @Test
    public void submitChecksTheRowsAgainstTheBillTotalAndPassesHistoryBills() {
        assertEquals("财务应付单“应付金额”为0，不允许关联预付款单。", errors(0).get(1211));
        assertEquals("预付信息第1行关联的预付款单“应付金额”与财务应付单整单“应付金额”方向不同，请修改。", errors(0).get(1212));
        assertEquals("预付信息的“本次结算金额”汇总值不能超过可结算金额（应付金额扣除质保金金额），请修改。", errors(0).get(1213));
        // Bill 1218 passes submit here but is refused at audit in step 1, where only 1215 passes.
        assertEquals(Arrays.asList(1215, 1216, 1218), result(0).getJSONArray("successPkIds"));
    }

    @Test
    public void unsettledAmountCountsOnlyPrepaidRowsOfTheCashierBill() {
        assertEquals("预付信息第1行，预付款单（编号：PAY-1）“未结算金额”不足，请修改。", errors(0).get(1214));
    }

    @Test
    public void unsettledAmountIsCheckedAtAuditWhenTheSubmitParameterIsOff() {
        assertEquals(Arrays.asList(1215), result(1).getJSONArray("successPkIds"));
        assertEquals("预付信息第1行，预付款单（编号：PD-3）“未结算金额”不足，请修改。", errors(1).get(1218));
    }
}
