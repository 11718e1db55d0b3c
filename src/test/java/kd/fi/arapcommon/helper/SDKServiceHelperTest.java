/*
 * Runs the sdk-settle-bean scenario and follows its results across steps. Steps 0 and 1 return
 * settle record keys as JSON text, step 2 lists the stored records, steps 3 and 4 list bills, and
 * steps 5 and 6 return built beans. The test ties the steps together by matching the first
 * returned key to the first stored record.
 */
package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class SDKServiceHelperTest {

    @Test
    public void jsonSettleRequestsReachTheSettleServiceAndBeansComeFromTheirConfiguredClass() {
        List<Object> steps = ScenarioTestHelper.run("sdk-settle-bean.json");

        // The result is a JSON string, not an object, so it is parsed again before its key list is
        // read.
        JSONArray autoPks = JSON.parseObject(ScenarioTestHelper.json(steps.get(0)).getString("result"))
                .getJSONArray("settleRecordPKs");
        JSONArray manualPks = JSON.parseObject(ScenarioTestHelper.json(steps.get(1)).getString("result"))
                .getJSONArray("settleRecordPKs");
        assertEquals(2, autoPks.size());
        assertEquals(1, manualPks.size());
        JSONArray records = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals(autoPks.getLong(0), records.getJSONObject(0).getLong("id"));
        assertEquals(100, records.getJSONObject(0).getIntValue("totalsettleamt"));
        assertEquals(20, records.getJSONObject(1).getIntValue("totalsettleamt"));
        assertEquals("manual", records.getJSONObject(2).getString("settletype"));
        assertEquals(72L, records.getJSONObject(2).getJSONArray("entry").getJSONObject(0).getLongValue("e_billid"));
        // Every bill row of both bill listings must have nothing left unsettled after the two
        // settle calls.
        for (int i = 3; i <= 4; i++) {
            JSONArray bills = ScenarioTestHelper.json(steps.get(i)).getJSONArray("rows");
            for (int j = 0; j < bills.size(); j++) {
                assertEquals(0, bills.getJSONObject(j).getIntValue("unsettleamount"));
            }
        }

        // BalanceCalculateParam is configured to be made by ReconciliationParam; BalanceFormula is made by its own
        // two-argument constructor.
        JSONObject configured = ScenarioTestHelper.json(steps.get(5)).getJSONObject("result");
        // Only the presence of the key is checked, not its value.
        assertTrue(configured.containsKey("oriResult"));
        JSONObject formula = ScenarioTestHelper.json(steps.get(6)).getJSONObject("result");
        assertEquals("periodamt", formula.getString("balanceField"));
        assertEquals("finbalance", formula.getString("formula"));
    }
}
