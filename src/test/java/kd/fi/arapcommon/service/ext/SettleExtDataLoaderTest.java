package kd.fi.arapcommon.service.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Settle extension settings (scenario settle-ext-settings.json).
 */
public class SettleExtDataLoaderTest {

    @Test
    public void loadsTheSettingsOfABillType() {
        List<Object> steps = ScenarioTestHelper.run("settle-ext-settings.json");
        // the receipt bill has no date field bookdate, so that filter key is left out; another bill keeps it
        assertEquals("[\"project\"]", result(steps, 0).toJSONString());
        assertEquals("[\"bookdate\"]", result(steps, 1).toJSONString());
        // The filter settings come back as an array with two entries, the first matched on
        // bizdate.
        JSONArray filters = (JSONArray) result(steps, 2);
        assertEquals(2, filters.size());
        assertEquals("bizdate", filters.getJSONObject(0).getString("matchFieldKey"));
        assertEquals("projectname", ((JSONArray) result(steps, 3)).getJSONObject(0).getString("settleBillKeyName"));
        assertEquals("e_project", ((JSONArray) result(steps, 4)).getJSONObject(0).getString("settleRecordKey"));
        // the stored run condition becomes the default filter; a blank one gives none
        JSONObject filter = (JSONObject) result(steps, 5);
        assertEquals("billno", filter.getString("property"));
        assertEquals("P-1", filter.getString("value"));
        assertNull(result(steps, 6));
    }

    /**
     * A step result can be an array or an object, so the common JSON type is returned. It is null
     * when the step gave no result.
     */
    private static com.alibaba.fastjson.JSON result(List<Object> steps, int i) {
        return (com.alibaba.fastjson.JSON) ScenarioTestHelper.json(steps.get(i)).get("result");
    }
}
