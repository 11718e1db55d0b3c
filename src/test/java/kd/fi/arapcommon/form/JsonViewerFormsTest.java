/*
 * Runs form-json-viewers.json and reads the "codeeditap" text of each step's view. The first test
 * checks a query model's payload pretty-printed with tabs, or the empty-payload text. The second
 * checks an op log's bill info with null fields kept, a change description, and the three rows
 * left after old logs are cleared.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class JsonViewerFormsTest {

    /**
     * Returns the "codeeditap" text from the step's view texts; any missing level throws
     * NullPointerException.
     */
    private static String text(Object step) {
        return ScenarioTestHelper.json(step).getJSONObject("view").getJSONObject("texts").getString("codeeditap");
    }

    @Test
    public void queryModelShowsThePayloadPrettyPrintedOrTheEmptyText() {
        List<Object> steps = ScenarioTestHelper.run("form-json-viewers.json");

        String shown = text(steps.get(0));
        // A leading "{\n\t" shows tab-indented pretty printing; parsing the text back confirms its
        // content.
        assertTrue(shown.startsWith("{\n\t"));
        assertEquals("AR-7", JSON.parseObject(shown).getString("billno"));
        assertEquals("12.5", JSON.parseObject(shown).getString("amount"));
        assertEquals("单据信息为空", text(steps.get(1)));
    }

    @Test
    public void opLogShowsBillInfoOrChangeDescriptionAndClearsOldLogs() {
        List<Object> steps = ScenarioTestHelper.run("form-json-viewers.json");

        String shown = text(steps.get(2));
        // The presence of "remark":null shows that null fields are written rather than dropped.
        assertTrue(shown.contains("\n\t\"remark\":null"));
        assertEquals("AP-1", JSON.parseObject(shown).getString("billno"));
        // Whitespace is stripped so that only the array content [1,2] is compared, whatever the
        // formatting.
        assertEquals("[1,2]", text(steps.get(3)).replaceAll("\\s", ""));
        JSONArray left = ScenarioTestHelper.json(steps.get(4)).getJSONArray("rows");
        assertEquals(3, left.size());
        assertEquals(3L, ((JSONObject) left.get(2)).getLongValue("id"));
    }
}
