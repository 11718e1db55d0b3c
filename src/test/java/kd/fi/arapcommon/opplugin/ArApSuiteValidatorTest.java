/*
 * Submits AR finance bills from two scenario files and checks which primary keys succeed and which
 * fail with the kit message. The message text, including its row number, is compared exactly.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The kit check on the submit of AR finance bills, as bound.
 */
public class ArApSuiteValidatorTest {

    @Test
    public void aKitRowWhoseComponentsAreTakenByAnEarlierKitIsRefused() {
        JSONObject submit = ScenarioTestHelper.json(ScenarioTestHelper.run("suite-materials.json").get(0))
                .getJSONObject("result");
        // The keys come back as JSON integers, so they are compared with a list of Integer, not
        // Long.
        assertEquals(Arrays.asList(1301), submit.getJSONArray("successPkIds"));
        JSONArray errors = submit.getJSONArray("errors");
        assertEquals(1, errors.size());
        // The error points at the bill's primary key 1302, while the message names the row inside
        // that bill.
        assertEquals(1302, errors.getJSONObject(0).getIntValue("pk"));
        assertEquals("物料明细第4行，为套件物料，但未齐套，不允许提交。", errors.getJSONObject(0).getString("message"));
    }

    @Test
    public void aKitRowOfNoQuantityNeedsNoComponentRows() {
        JSONObject submit = ScenarioTestHelper.json(ScenarioTestHelper.run("suite-materials-zero.json").get(0))
                .getJSONObject("result");
        assertEquals(Arrays.asList(1303), submit.getJSONArray("successPkIds"));
    }
}
