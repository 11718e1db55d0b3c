package kd.fi.arapcommon.init;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class InitReconcileServiceTest {

    @Test
    public void rebuildPushesOpeningJournalsAndClosesTheDayBeforeTheStart() {
        // Step 1 holds the journals, step 2 the close records and step 3 the balances.
        List<Object> steps = ScenarioTestHelper.run("init-rebuild.json");

        // Submitted opening finance and business bills and all submitted received bills of the unfinished org;
        // the finished org (200) is skipped.
        JSONArray journals = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        List<Long> sources = new ArrayList<>();
        for (int i = 0; i < journals.size(); i++) {
            sources.add(journals.getJSONObject(i).getLong("sourcebillid"));
        }
        // The order is opening finance bill 11, business bill 41, then received bill 21.
        assertEquals(Arrays.asList(11L, 41L, 21L), sources);

        // The old close record and balance are replaced by the ones at start date minus one.
        JSONArray closes = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals(1, closes.size());
        // The close date is the start date minus one day.
        assertEquals("2025-01-31", new SimpleDateFormat("yyyy-MM-dd").format(closes.getJSONObject(0).getDate("closedate")));
        JSONArray balances = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        assertEquals(1, balances.size());
        JSONObject balance = balances.getJSONObject(0);
        // The balance is tied to the new close record by its id.
        assertEquals(closes.getJSONObject(0).getLongValue("id"), balance.getLongValue("closeid"));
        assertEquals(100, balance.getIntValue("finbalance"));
        assertEquals(50, balance.getIntValue("busbalance"));
        assertEquals(30, balance.getIntValue("receivedbalance"));
    }
}
