/*
 * Checks period close and reopen through the web API on init records, reading the results of
 * close-period.json step by step. The helper maps each printed init row to its current period, so
 * the assertions compare where each org's init sits after the close on ap_init, after the reopen
 * and after the close on ar_init.
 */
package kd.fi.arapcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Period close and reopen by web API on ap_init, and the close on ar_init (scenario close-period.json).
 */
public class ClosePeriodApiTest {

    /**
     * Keyed by init id so that an assertion can pick one org whatever the order of the printed
     * rows.
     */
    private static Map<Long, Long> periods(JSONObject print) {
        Map<Long, Long> map = new HashMap<>();
        JSONArray rows = print.getJSONArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            map.put(rows.getJSONObject(i).getLong("id"), rows.getJSONObject(i).getJSONObject("curperiod").getLong("id"));
        }
        return map;
    }

    @Test
    public void closesOnlyInitsBeforeTheTargetAndReopensOnlyInitsAfterIt() {
        List<Object> steps = ScenarioTestHelper.run("close-period.json");
        JSONObject close = ScenarioTestHelper.json(steps.get(0)).getJSONObject("result");
        assertTrue(close.getBooleanValue("status"));
        // Only init 11 is listed as closed: it ends at period 502, while init 12, already at 503,
        // is left where it was.
        assertEquals("[11]", close.getJSONObject("data").getJSONArray("successPkIds").toJSONString());

        Map<Long, Long> afterClose = periods(ScenarioTestHelper.json(steps.get(3)));
        assertEquals(Long.valueOf(502), afterClose.get(11L));
        assertEquals(Long.valueOf(503), afterClose.get(12L));

        // The reopen brings init 12 back from 503 to 502.
        Map<Long, Long> afterReopen = periods(ScenarioTestHelper.json(steps.get(5)));
        assertEquals(Long.valueOf(502), afterReopen.get(12L));
        // an org already before the target period is not moved by the reopen
        assertEquals(Long.valueOf(501), afterReopen.get(13L));
        // Step 7 is the close on ar_init, which moves init 14 to period 502.
        assertEquals(Long.valueOf(502), periods(ScenarioTestHelper.json(steps.get(7))).get(14L));
    }

    @Test
    public void unknownOrgOrPeriodAnswersTheFailureText() {
        List<Object> steps = ScenarioTestHelper.run("close-period.json");
        // Steps 1 and 2 are refused before any init changes: one names an org with no init of the
        // period type, the other a period of another type.
        JSONObject noInit = ScenarioTestHelper.json(steps.get(1)).getJSONObject("result");
        assertFalse(noInit.getBooleanValue("status"));
        assertEquals("组织和期间类型匹配的初始化记录不存在。", noInit.getString("message"));
        JSONObject noPeriod = ScenarioTestHelper.json(steps.get(2)).getJSONObject("result");
        assertFalse(noPeriod.getBooleanValue("status"));
        assertEquals("期间与期间类型不匹配。", noPeriod.getString("message"));
    }
}
