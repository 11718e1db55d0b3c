/*
 * Runs the workbench-schemes scenario in each test and reads a step result by its position: step 0
 * renders the scheme list, and step 1 stores the recent-app row.
 */
package kd.fi.arapcommon.form.imconsole;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.fi.arapcommon.ScenarioTestHelper;

public class WorkbenchSchemesTest {

    @Test
    public void theUserSeesEnabledSchemesOfTheFormSharedByGroupOrgRoleOrUserNewestFirst() {
        List<Object> steps = ScenarioTestHelper.run("workbench-schemes.json");

        // The ids are compared as one string, so both the set of ids and their descending order
        // matter.
        assertEquals("[105, 104, 103, 102, 101]",
                ScenarioTestHelper.json(steps.get(0)).getJSONObject("view").getJSONObject("texts").getString("schemes"));
    }

    @Test
    public void theOpenedAppMovesToTheFrontOfTheRecentApps() {
        List<Object> steps = ScenarioTestHelper.run("workbench-schemes.json");

        assertEquals("+HKZHSKFXOX;gl;ar",
                ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows").getJSONObject(0).getString("currentapp"));
    }
}
