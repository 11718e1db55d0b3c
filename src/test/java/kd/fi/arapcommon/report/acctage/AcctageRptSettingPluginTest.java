/*
 * Runs the acctage-groups scenario and reads each step's "view". A confirmed form closes and
 * returns aging groups with begin and end days. A reopened form shows the saved day values. A
 * refused form stays open and shows a message. Step 3 is a settings table dump instead of a view.
 */
package kd.fi.arapcommon.report.acctage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class AcctageRptSettingPluginTest {

    private static JSONObject view(Object step) {
        return ScenarioTestHelper.json(step).getJSONObject("view");
    }

    /**
     * Formats a group as begin..end, and a missing end prints as null, as it does for the open
     * last group.
     */
    private static String range(JSONObject group) {
        return group.getString("beginDay") + ".." + group.getString("endDay");
    }

    @Test
    public void confirmSavesTheRangesAndTheNextOpenShowsThem() {
        List<Object> steps = ScenarioTestHelper.run("acctage-groups.json");

        JSONObject saved = view(steps.get(0));
        assertTrue(saved.getBooleanValue("closed"));
        JSONArray groups = saved.getJSONArray("returned");
        // Group 1 is 31..45 and group 2 is 46..90, so each group begins one past the previous end,
        // and the last group, 366..null, has no end.
        assertEquals(6, groups.size());
        assertEquals("31..45", range(groups.getJSONObject(1)));
        assertEquals("46..90", range(groups.getJSONObject(2)));
        assertEquals("366..null", range(groups.getJSONObject(5)));
        assertEquals("保存成功。", saved.getJSONArray("messages").getJSONObject(0).getString("text"));

        JSONArray shown = view(steps.get(1)).getJSONObject("values").getJSONArray("entryentity");
        assertEquals(45, shown.getJSONObject(1).getIntValue("day"));
        assertEquals(366, shown.getJSONObject(5).getIntValue("day"));
        // The last row's day field is shown disabled.
        assertFalse(view(steps.get(1)).getJSONObject("enabled").getBooleanValue("day#5"));
    }

    @Test
    public void fallingDaysAreRefusedAndTheFormStaysOpen() {
        JSONObject refused = view(ScenarioTestHelper.run("acctage-groups.json").get(1));

        // No "closed" key means the form was not closed after the error.
        assertNull(refused.get("closed"));
        assertEquals("第3行账龄分组数据错误：天数不能小于上一行的天数。",
                refused.getJSONArray("messages").getJSONObject(0).getString("text"));
    }

    @Test
    public void negativeFirstDayMakesANotYetDueGroupAndIsNotSavedWithoutDefault() {
        List<Object> steps = ScenarioTestHelper.run("acctage-groups.json");

        JSONArray groups = view(steps.get(2)).getJSONArray("returned");
        // With a negative first day, the first group runs from that day to -1 and the next group
        // starts at 0.
        assertEquals("-30..-1", range(groups.getJSONObject(0)));
        assertEquals("0..60", range(groups.getJSONObject(1)));
        // Step 3 shows a single stored setting, keyed acctagegroup_ar.
        JSONArray settings = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        assertEquals(1, settings.size());
        assertEquals("acctagegroup_ar", settings.getJSONObject(0).getString("key"));
    }

    @Test
    public void aDayZeroAfterANegativeDayStartsAtZero() {
        JSONArray groups = view(ScenarioTestHelper.run("acctage-groups.json").get(4)).getJSONArray("returned");

        assertEquals("-30..-1", range(groups.getJSONObject(0)));
        assertEquals("0..0", range(groups.getJSONObject(1)));
    }
}
