/*
 * Runs the init-reconciliation scenario once and shares its three step views. resultModel asserts
 * that a step opened the result form in a new tab, then parses the model that form was given. The
 * tests check either the fields of that model or that a message was shown in place of the form.
 */
package kd.fi.arapcommon.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The year-start reconciliation started from the AR init form and the AP init list: the reconciliation service's
 * answer opens the result form.
 */
public class InitServiceHelperTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("init-reconciliation.json");

    private static JSONObject view(int step) {
        return ScenarioTestHelper.json(STEPS.get(step)).getJSONObject("view");
    }

    private static JSONObject resultModel(int step) {
        JSONObject shown = view(step).getJSONArray("shown").getJSONObject(0);
        assertEquals("frm_reconciliation_rst_fst", shown.getString("formId"));
        assertEquals("MainNewTabPage", shown.getString("showType"));
        // The model parameter is a string holding JSON, so it is parsed rather than read as an
        // object.
        return JSON.parseObject(shown.getJSONObject("params").getString("model"));
    }

    @Test
    public void reconciliationOpensTheResultFormWithTheServiceAnswer() {
        JSONObject model = resultModel(0);
        assertEquals(100L, model.getLongValue("orgId"));
        assertEquals(202502L, model.getLongValue("periodId"));
        assertEquals(9L, model.getLongValue("bizBookId"));
        assertEquals(true, model.getBoolean("balanced"));
    }

    @Test
    public void anUnbalancedResultStillOpensWithTheModelTheErrorCarries() {
        JSONObject model = resultModel(1);
        assertEquals(70, model.getIntValue("bizAmount"));
        assertEquals(75, model.getIntValue("glAmount"));
        // An unbalanced answer raises no message; the form still opens with the model that the
        // error carries.
        assertNull(view(1).get("messages"));
    }

    @Test
    public void otherServiceErrorsAreShownInsteadOfTheResult() {
        JSONObject view = view(2);
        assertNull(view.get("shown"));
        assertEquals("no reconciliation scheme of app ap", view.getJSONArray("messages").getJSONObject(0).getString("text"));
    }
}
