/*
 * Runs param-console.json and param-console-empty.json and reads the "apptreeviewap" tree state
 * and the view's visibility flags. The AR console keeps three cloud nodes, clicks the single child
 * of the first, expands FI and hides tabpagesys. Switching to an app clicks its node and saves it
 * in one settings row. With no cloud left, the right panel is hidden for both consoles.
 */
package kd.fi.arapcommon.form.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class SysParameterFormPluginTest {

    /**
     * Returns the "apptreeviewap" object from the step's view texts.
     */
    private static JSONObject tree(Object step) {
        return ScenarioTestHelper.json(step).getJSONObject("view").getJSONObject("texts").getJSONObject("apptreeviewap");
    }

    @Test
    public void arConsoleKeepsItsAppAndConsoleCloudsAndClicksTheApp() {
        List<Object> steps = ScenarioTestHelper.run("param-console.json");

        JSONObject tree = tree(steps.get(0));
        JSONArray clouds = tree.getJSONObject("root").getJSONArray("children");
        assertEquals(3, clouds.size());
        // The first cloud's single child is the node that ends up clicked.
        assertEquals("/BBRH+122=39", clouds.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));
        assertEquals(1, clouds.getJSONObject(0).getJSONArray("children").size());
        assertEquals("SCM", clouds.getJSONObject(1).getString("id"));
        assertEquals("/BBRH+122=39", tree.getString("clicked"));
        assertEquals("FI", tree.getString("expanded"));
        assertFalse(ScenarioTestHelper.json(steps.get(0)).getJSONObject("view").getJSONObject("visible").getBooleanValue("tabpagesys"));
    }

    @Test
    public void switchToAppChoosesTheNodeAndAStaleSavedNodeIsReset() {
        List<Object> steps = ScenarioTestHelper.run("param-console.json");

        assertEquals("+HKZHSKFXOX", tree(steps.get(1)).getString("clicked"));
        // The single settings row stores its value as a JSON string. It is parsed to read
        // selectedNodeId, which must match the node clicked in step 1.
        JSONArray settings = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals(1, settings.size());
        assertEquals("+HKZHSKFXOX", JSONObject.parseObject(settings.getJSONObject(0).getString("value")).getString("selectedNodeId"));
    }

    @Test
    public void apConsoleWithNoCloudLeftOpensWithTheRightPanelHidden() {
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("param-console-empty.json").get(0)).getJSONObject("view");

        // getBoolean returns null for a missing key, so comparing with Boolean.FALSE fails when
        // the flag is absent instead of treating it as false.
        assertEquals(Boolean.FALSE, view.getJSONObject("visible").getBoolean("apprightpanel"));
    }

    @Test
    public void arConsoleWithNoCloudLeftOpensWithTheRightPanelHidden() {
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("param-console-empty.json").get(1)).getJSONObject("view");

        assertEquals(Boolean.FALSE, view.getJSONObject("visible").getBoolean("apprightpanel"));
    }
}
