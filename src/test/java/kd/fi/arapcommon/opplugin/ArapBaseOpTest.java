/*
 * Runs the arap-base-op scenario and reads each operation's result from one step. Steps 0 and 4
 * are submits checked against exec-control rows, step 1 is an unaudit, and step 2 is a submit with
 * an oversized amount. result takes the result object of a step, and each test reruns the
 * scenario.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The common base of AR/AP operations, through an AP finance bill operation plug-in bound to submit and unaudit.
 */
public class ArapBaseOpTest {

    private static JSONObject result(List<Object> steps, int i) {
        return ScenarioTestHelper.json(steps.get(i)).getJSONObject("result");
    }

    @Test
    public void execControlRowRunsItsValidatorOnTheBillsItsFilterMatches() {
        List<Object> steps = ScenarioTestHelper.run("arap-base-op.json");

        JSONObject submit = result(steps, 0);
        // Success keys are compared as an ordered list, so their order in the result matters.
        assertEquals(Arrays.asList(1102, 1106), submit.getJSONArray("successPkIds"));
        JSONArray errors = submit.getJSONArray("errors");
        assertEquals(1, errors.size());
        assertEquals(1101, errors.getJSONObject(0).getIntValue("pk"));
        assertEquals("关联生成的单据，不允许存在非关联生成的行，请检查。", errors.getJSONObject(0).getString("message"));
    }

    @Test
    public void execControlRowSkipsABillWhoseEntryRowsAllFailItsEntryCondition() {
        // AP-7 mixes linked and unlinked rows, but none of them has an amount other than 10
        JSONObject submit = result(ScenarioTestHelper.run("arap-base-op.json"), 4);
        assertEquals(Arrays.asList(1107), submit.getJSONArray("successPkIds"));
        // An empty error list is expected, not a missing one: size() on a missing key would throw.
        assertEquals(0, submit.getJSONArray("errors").size());
    }

    @Test
    public void unauditOfBillFromEasIsRefusedAndOthersPass() {
        List<Object> steps = ScenarioTestHelper.run("arap-base-op.json");

        JSONObject unaudit = result(steps, 1);
        assertEquals(Arrays.asList(1104), unaudit.getJSONArray("successPkIds"));
        JSONObject error = unaudit.getJSONArray("errors").getJSONObject(0);
        assertEquals(1103, error.getIntValue("pk"));
        // The message names the bill number and the entity, and its text is compared exactly.
        assertEquals("单据编号为“AP-3”的“ap_finapbill”为EAS集成方案同步的单据，为保证数据一致性，不允许反审核。",
                error.getString("message"));
    }

    @Test
    public void submitRefusesAmountBeyondThirteenIntegerDigits() {
        List<Object> steps = ScenarioTestHelper.run("arap-base-op.json");

        JSONArray errors = result(steps, 2).getJSONArray("errors");
        assertEquals(1, errors.size());
        // There is one error for the whole step, and the message names the amount field by its
        // key.
        assertEquals("字段“pricetaxtotal”的值超出了允许的范围（整数部分最多13位），请检查。",
                errors.getJSONObject(0).getString("message"));
    }
}
