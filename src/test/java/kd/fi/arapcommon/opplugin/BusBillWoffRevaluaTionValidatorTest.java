/*
 * Runs the bus-woff-revaluation scenario once and checks its first step's write-off result: one
 * bill succeeds and two are refused, one as a revaluation-made bill and one as a revalued bill.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The revaluation check of the batch write-off of AR estimated bills.
 */
public class BusBillWoffRevaluaTionValidatorTest {

    @Test
    public void revaluationBillsAndRevaluedBillsAreNotWrittenOff() {
        JSONObject woff = ScenarioTestHelper.json(ScenarioTestHelper.run("bus-woff-revaluation.json").get(0))
                .getJSONObject("result");
        assertEquals(Arrays.asList(2103), woff.getJSONArray("successPkIds"));
        JSONArray errors = woff.getJSONArray("errors");
        // Errors are checked by position, so the scenario must report the revaluation-made bill
        // before the revalued one.
        assertEquals(2, errors.size());
        assertEquals("重估生成的暂估单不允许冲回。", errors.getJSONObject(0).getString("message"));
        assertEquals("暂估单已重估，请先取消重估再冲回。", errors.getJSONObject(1).getString("message"));
    }
}
