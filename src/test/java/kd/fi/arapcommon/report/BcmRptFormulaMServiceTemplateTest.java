/*
 * Runs the bcm-formula scenario and parses each step's "result" into an object. Step 0 maps
 * formula ids to a value or an error, and step 1 holds the formula and catalog definitions as
 * nested JSON strings.
 */
package kd.fi.arapcommon.report;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class BcmRptFormulaMServiceTemplateTest {

    /**
     * The result is stored as text, so it is read with getString and parsed again rather than
     * taken directly as an object.
     */
    private static JSONObject result(Object step) {
        return JSON.parseObject(ScenarioTestHelper.json(step).getString("result"));
    }

    @Test
    public void eachFormulaIdGetsItsValueOrItsError() {
        List<Object> steps = ScenarioTestHelper.run("bcm-formula.json");

        JSONObject results = result(steps.get(0));
        assertEquals(150, results.getJSONObject("f1").getIntValue("v"));
        assertEquals(100, results.getJSONObject("f2").getIntValue("v"));
        // A failed formula carries type -1 and puts the error text in v in place of a value.
        assertEquals(-1, results.getJSONObject("f3").getIntValue("type"));
        assertEquals("Can't find org by number:NOPE", results.getJSONObject("f3").getString("v"));
    }

    @Test
    public void formulaDefinitionsComeFromTheSubclassResources() {
        JSONObject def = result(ScenarioTestHelper.run("bcm-formula.json").get(1));

        assertEquals("APBALANCE", JSON.parseArray(def.getString("formula_def_list")).getJSONObject(0).getString("number"));
        assertEquals("AP", JSON.parseArray(def.getString("formula_catalog_list")).getJSONObject(0).getString("number"));
    }
}
