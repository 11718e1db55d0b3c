/*
 * Checks the view of the department-f7 scenario's first step: the department value a new bill is
 * given, and the filter and parameters of the first F7 list it shows.
 */
package kd.fi.arapcommon.formplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class DepartmentF7Test {

    @Test
    public void newBillTakesTheCreatorsMainDepartmentAndTheF7ListsRelatedAndOwnDepartments() {
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("department-f7.json").get(0)).getJSONObject("view");

        assertEquals(13L, view.getJSONObject("values").getJSONObject("department").getLongValue("id"));
        JSONObject f7 = view.getJSONArray("shown").getJSONObject(0);
        // The filter is compared as exact text, so the id order and the spacing must match.
        assertEquals("(id in [10,11,12,13])", f7.getJSONArray("filters").getString(0));
        assertEquals(0, f7.getJSONObject("params").size());
    }
}
