/*
 * Runs ct-consistency.json once. The tests read results at steps 0, 2, 4, 5 and 6 and the init row
 * at step 1. Messages are compared exactly, newlines included, so wording changes in the
 * validators fail these tests.
 */
package kd.fi.arapcommon.ct.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Member bills checked against their group copies (scenario ct-consistency.json): finish init from the group, and
 * the upstream-bill checks of an AR financial bill's submit.
 */
public class CtConsistencyTest {

    /**
     * Written once by run() and then only read.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-consistency.json");
    }

    /**
     * Returns the "result" object of the step.
     */
    private static JSONObject result(int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONObject("result");
    }

    @Test
    public void finishInitOnTheGroupFinishesTheMembers() {
        assertTrue(result(0).getBooleanValue("success"));
        JSONObject init = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows").getJSONObject(0);
        // Row 0 of step 1 must have isfinishinit true.
        assertTrue(init.getBooleanValue("isfinishinit"));
    }

    @Test
    public void finishInitIsRefusedWhileAMemberBillDiffersFromItsCopy() {
        assertFalse(result(5).getBooleanValue("success"));
        // Step 5's message has a newline after the colon that step 4's error lacks; both end with
        // a newline.
        assertEquals("上游单据一致性检查：\nar_busbill（编号：BB-2）的“应收金额”与租户“grp”内的“应收金额”不一致。\n",
                result(5).getString("message"));
    }

    @Test
    public void submitPassesWhenTheSourceMatchesItsCopyAndIsRefusedOnAnAmount() {
        assertTrue(result(2).getBooleanValue("success"));
        JSONArray errors = result(4).getJSONArray("errors");
        assertEquals(1, errors.size());
        assertEquals("上游单据一致性检查：ar_busbill（编号：BB-2）的“应收金额”与租户“grp”内的“应收金额”不一致。\n",
                errors.getJSONObject(0).getString("message"));
    }

    @Test
    public void checkReportsAStatusDifferenceAndAMissingCopy() {
        JSONArray errors = result(6).getJSONArray("errors");
        // Order matters: the BB-3 status error must come before the BB-4 missing-copy error.
        assertEquals(2, errors.size());
        assertEquals("上游单据一致性检查：ar_busbill（编号：BB-3）的“单据状态”与租户“grp”的“单据状态”不一致，请检查。",
                errors.getJSONObject(0).getString("message"));
        assertEquals("上游单据一致性检查：ar_busbill（编号：BB-4）在租户“grp”不存在，请检查。",
                errors.getJSONObject(1).getString("message"));
    }
}
