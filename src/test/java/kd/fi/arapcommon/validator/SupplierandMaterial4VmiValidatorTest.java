/*
 * Checks that imported VMI finance bills are refused when the supplier, or then a row's material,
 * is not enabled for VMI, and that the other bills of the same save pass.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The save of imported VMI finance bills: the supplier, then each row's material, must be enabled for VMI.
 */
public class SupplierandMaterial4VmiValidatorTest {

    @Test
    public void importedVmiBillsNeedVmiSupplierAndMaterialsAndManualOnesAreNotChecked() {
        JSONObject save = ScenarioTestHelper.json(ScenarioTestHelper.run("vmi-import.json").get(0))
                .getJSONObject("result");
        JSONArray errors = save.getJSONArray("errors");
        // Exactly two refusals, in this order: 1001 for its supplier, then 1002 for the material
        // on its second row.
        assertEquals(2, errors.size());
        assertEquals(1001, errors.getJSONObject(0).getIntValue("pk"));
        assertEquals("往来户与业务类型不匹配，请修改。", errors.getJSONObject(0).getString("message"));
        assertEquals(1002, errors.getJSONObject(1).getIntValue("pk"));
        assertEquals("单据体第2行物料与业务类型不匹配，请修改。", errors.getJSONObject(1).getString("message"));
        // 1003 and 1004 pass.
        assertEquals(Arrays.asList(1003, 1004), save.getJSONArray("successPkIds"));
    }
}
