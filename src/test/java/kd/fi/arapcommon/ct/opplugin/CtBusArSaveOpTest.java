/*
 * Checks AR business-bill saves through the result each step records, which holds a success flag
 * and a message, and through rows queried afterwards for bill numbers. Each test runs its scenario
 * from scratch, so the two tests on ct-busbill-unique.json read the same step layout
 * independently.
 */
package kd.fi.arapcommon.ct.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Saving AR business bills on the group tenant under CT (scenario ct-busbill-unique.json).
 */
public class CtBusArSaveOpTest {

    /**
     * Returns the "result" object of the step, which holds "success" and "message".
     */
    private static JSONObject result(List<Object> steps, int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONObject("result");
    }

    @Test
    public void secondBillWithTheSameSourceIsRefused() {
        List<Object> steps = ScenarioTestHelper.run("ct-busbill-unique.json");

        assertTrue(result(steps, 0).getBooleanValue("success"));
        assertFalse(result(steps, 1).getBooleanValue("success"));
        // The message is compared exactly, so any change to its wording fails this test.
        assertEquals("存在重复生成的跨租户单据，请检查。", result(steps, 1).getString("message"));
    }

    @Test
    public void syncedBillWithoutSourceEntryIdIsRefusedAndWriteOffBillIsRenumbered() {
        List<Object> steps = ScenarioTestHelper.run("ct-busbill-unique.json");

        assertEquals("跨租户同步生成的单据未配置“来源系统单据id”和“来源系统单据分录id”，请检查。",
                result(steps, 2).getString("message"));
        JSONArray rows = ScenarioTestHelper.json(steps.get(4)).getJSONArray("rows");
        assertEquals(2, rows.size());
        // Row 1 carries row 0's number BB-1 with -W appended.
        assertEquals("BB-1-W", rows.getJSONObject(1).getString("billno"));
    }

    @Test
    public void writeOffBillTakesTheNumberOfTheMemberWriteOffOfTheSameSourceEntry() {
        List<Object> steps = ScenarioTestHelper.run("ct-woffbill-renumber.json");

        // The save's message is the assertion text, so a failed save shows its reason.
        assertTrue(result(steps, 0).getString("message"), result(steps, 0).getBooleanValue("success"));
        JSONArray rows = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        // In this scenario the suffix is -W1, not the -W seen in ct-busbill-unique.json.
        assertEquals("BB-1-W1", rows.getJSONObject(1).getString("billno"));
    }
}
