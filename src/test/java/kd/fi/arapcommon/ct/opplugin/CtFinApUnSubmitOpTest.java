package kd.fi.arapcommon.ct.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Unsubmit of an AP financial bill goes from the member to the linked group copy and from a group copy to the
 * member's bill (scenario ct-ap-sync.json); with group copies of paid and received bills of two members, each
 * member unsubmits only its own (ct-unsubmit-two-members.json).
 */
public class CtFinApUnSubmitOpTest {

    @Test
    public void unsubmitReachesThePartnerBothWays() {
        List<Object> steps = ScenarioTestHelper.run("ct-ap-sync.json");

        JSONArray group = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals("A", group.getJSONObject(0).getString("billstatus"));
        JSONArray member = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        assertEquals("A", member.getJSONObject(1).getString("billstatus"));
        // the member's own paid bill: the group's copy follows, with no link check on the source's call
        assertTrue(ScenarioTestHelper.json(steps.get(4)).getJSONObject("result").getBooleanValue("success"));
    }

    @Test
    public void eachMemberIsSentTheUnsubmitOfItsOwnBillsOnly() {
        List<Object> steps = ScenarioTestHelper.run("ct-unsubmit-two-members.json");

        for (int step = 2; step < 4; step++) {
            JSONArray member = ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
            assertEquals("A", member.getJSONObject(0).getString("billstatus"));
            // m1's own bill with the id of m2's linked bill is left submitted
            assertEquals("B", member.getJSONObject(1).getString("billstatus"));
        }
        for (int step = 4; step < 6; step++) {
            JSONArray member = ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
            assertEquals("A", member.getJSONObject(0).getString("billstatus"));
        }
    }
}
