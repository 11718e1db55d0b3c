/*
 * Runs the extension-defaults scenario once and reads the result field of seven steps in turn.
 * Each value is checked against the default an extension point answers when no extension is
 * registered.
 */
package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class BizExtendHelperTest {

    @Test
    public void extensionPointsAnswerTheirDefaultsWithoutExtensions() {
        List<Object> steps = ScenarioTestHelper.run("extension-defaults.json");

        // Each position pairs with one step of the scenario file, so reordering the steps there
        // shifts these expectations.
        assertEquals("", result(steps, 0));
        assertTrue(((JSONObject) result(steps, 1)).isEmpty());
        assertEquals(Boolean.TRUE, result(steps, 2));
        assertEquals(Boolean.TRUE, result(steps, 3));
        assertNull(result(steps, 4));
        assertNull(result(steps, 5));
        assertTrue(((JSONObject) result(steps, 6)).isEmpty());
    }

    private static Object result(List<Object> steps, int i) {
        return ScenarioTestHelper.json(steps.get(i)).get("result");
    }
}
