/*
 * Checks the web API that closes and reopens an org's account, against the scenario
 * close-account.json run as a list of steps. Each test reads step results by index, so the tests
 * depend on the order of steps in that file. Steps 0 and 2 are the close and the reopen, the print
 * steps after them show the org's current date, and steps 4 to 7 are calls that must be refused.
 */
package kd.fi.arapcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class CloseAccountApiTest {

    /**
     * Takes the current date from the first printed row and formats it as a day, so any time part
     * of the stored value does not affect the comparison.
     */
    private static String currentDate(Object printStep) {
        return new SimpleDateFormat("yyyy-MM-dd").format(
                ScenarioTestHelper.json(printStep).getJSONArray("rows").getJSONObject(0).getDate("currentdate"));
    }

    @Test
    public void closeMovesCurrentDateToTheDayAfterAndReopenMovesItBack() {
        List<Object> steps = ScenarioTestHelper.run("close-account.json");

        // The close moves the current date to the day after the closing date, the reopen at step 2
        // moves it back, and step 9 shows the same date as step 1 again after a later close.
        assertTrue(ScenarioTestHelper.json(steps.get(0)).getJSONObject("result").getBooleanValue("status"));
        assertEquals("2026-01-21", currentDate(steps.get(1)));
        assertTrue(ScenarioTestHelper.json(steps.get(2)).getJSONObject("result").getBooleanValue("status"));
        assertEquals("2026-01-16", currentDate(steps.get(3)));
        assertEquals("2026-01-21", currentDate(steps.get(9)));
    }

    @Test
    public void orgWithoutCloseAccountRowAndReopenBeforeStartAreRefused() {
        List<Object> steps = ScenarioTestHelper.run("close-account.json");

        // Step 4's refusal comes back as the bare message, while step 5 goes through the
        // operation, whose message is prefixed with the count of failed bills.
        JSONObject noRow = ScenarioTestHelper.json(steps.get(4)).getJSONObject("result");
        assertFalse(noRow.getBooleanValue("status"));
        assertEquals("组织对应的月末关账记录不存在。", noRow.getString("message"));
        JSONObject beforeStart = ScenarioTestHelper.json(steps.get(5)).getJSONObject("result");
        assertFalse(beforeStart.getBooleanValue("status"));
        assertEquals("operation anticloseaccount: 1 of 1 bills failed\n"
                + "组织“Org One”选择的“反关账日期”不能小于组织启用日期的前一天，请重新维护。", beforeStart.getString("message"));
    }

    @Test
    public void closeBeyondCurrentPeriodAndReopenWithinEasControlDateAreRefused() {
        List<Object> steps = ScenarioTestHelper.run("close-account.json");

        // Only the endings are compared, since these messages begin with the operation's own
        // prefix.
        assertTrue(ScenarioTestHelper.json(steps.get(6)).getJSONObject("result").getString("message").endsWith(
                "组织“Org One”选择的“关账日期”不能大于当前期间的结束日期，请先结账。"));
        assertTrue(ScenarioTestHelper.json(steps.get(7)).getJSONObject("result").getString("message").endsWith(
                "prohibit close account from eas date control"));
    }
}
