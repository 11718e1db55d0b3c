package kd.fi.arapcommon.ct.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Unsubmit of an AP financial bill goes from the member to the linked group copy and from a group copy to the
 * member's bill (scenario ct-ap-sync.json).
 */
public class CtFinApUnSubmitOpTest {

    @Test
    public void unsubmitReachesThePartnerBothWays() {
        List<Object> steps = ScenarioTestHelper.run("ct-ap-sync.json");

        // The group copy is back at "A" after the member's unsubmit.
        JSONArray group = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals("A", group.getJSONObject(0).getString("billstatus"));
        JSONArray member = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        // Row 1 is the member's bill reached from the group copy; row 0 is not checked.
        assertEquals("A", member.getJSONObject(1).getString("billstatus"));
        // the member's own paid bill: the group's copy follows, with no link check on the source's call
        assertTrue(ScenarioTestHelper.json(steps.get(4)).getJSONObject("result").getBooleanValue("success"));
    }
}
