/*
 * Runs ct-check.json once for the class and lets each test read the result of one step: step 0 is
 * the group's period-close check, step 1 the same check on a member tenant, and steps 2 to 4
 * member data checks. steps is static and filled before any test, so every test reads the same
 * results and none may change them.
 */
package kd.fi.arapcommon.ct.checkitem;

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
 * The group's period-close check and the member's data check of AP business bills compare each side's bills with
 * the other tenant's copies (scenario ct-check.json).
 */
public class CtCheckTest {

    /**
     * Shared by all tests; filled once by run.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-check.json");
    }

    private static JSONObject result(int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONObject("result");
    }

    @Test
    public void groupCloseCheckReportsTheSyncedBillsOfThePeriodWhoseMemberCopyDiffers() {
        // The close check fails with a single message, the one naming GB-2.
        assertFalse(result(0).getBooleanValue("isSuccess"));
        JSONArray messages = result(0).getJSONArray("messages");
        assertEquals(1, messages.size());
        assertTrue(messages.getString(0).contains("GB-2"));
    }

    @Test
    public void memberTenantIsNotCloseChecked() {
        // On the member tenant the close check is not run and reports success.
        assertTrue(result(1).getBooleanValue("isSuccess"));
    }

    @Test
    public void memberCheckListsTheSubmittedBillsWhoseGroupCopyDiffersOrIsMissing() {
        JSONObject member = result(2);
        // Three bills are checked, but only GB-2, whose group copy differs, and GB-5, whose copy
        // is missing, are listed, in that order.
        assertEquals(3, member.getIntValue("billCount"));
        JSONArray entries = member.getJSONArray("entries");
        assertEquals(2, entries.size());
        assertEquals("GB-2", entries.getJSONObject(0).getString("billNo"));
        assertEquals("GB-5", entries.getJSONObject(1).getString("billNo"));
        // Step 3 finds no difference, and step 4 lists the payable PA-1.
        assertEquals(0, result(3).getJSONArray("entries").size());
        assertEquals("PA-1", result(4).getJSONArray("entries").getJSONObject(0).getString("billNo"));
    }
}
