/*
 * Checks the excess-payment check of payment apply submits, reading the first step of a scenario
 * run once at class load. One bill is refused against its upstream row's amount, and another
 * against the upstream bill's header total.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The excess-payment check of payment apply bills, turned on by the exec-control rows of ap_payapply submit.
 */
public class PayApplyExcessValidatorTest {

    private static final JSONObject SUBMIT = ScenarioTestHelper.json(
            ScenarioTestHelper.run("pay-apply-excess.json").get(0)).getJSONObject("result");

    private static Map<Integer, String> errors() {
        return ScenarioTestHelper.errorsByPk(SUBMIT);
    }

    @Test
    public void aRowIsExcessWithTheStoredDownstreamApplyAmountAndItsSiblingPasses() {
        // 1521 is refused at row level, and 1522, which also comes from AP-1, passes.
        assertEquals("存在超额付款风险，按上游财务应付单（编号：AP-1）“物料明细”第1行查询的付款申请单“核准金额折结算币”总和"
                + "大于财务应付单“物料明细”第1行的“应付金额”，请检查。", errors().get(1521));
        assertEquals(Arrays.asList(1522), SUBMIT.getJSONArray("successPkIds"));
    }

    @Test
    public void rowsWithinTheirAmountsStillFailWhenTheBillTotalIsExceeded() {
        // 1523's message names the header amount of AP-2, not a row.
        assertEquals("存在超额付款风险，按上游财务应付单“AP-2”查询的付款申请单“核准金额折结算币”总和大于财务应付单表头“应付金额”，请检查。",
                errors().get(1523));
    }
}
