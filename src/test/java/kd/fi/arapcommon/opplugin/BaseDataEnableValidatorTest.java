/*
 * Runs the basedata-enable scenario in each test: step 0 saves finance bills, step 1 submits a pay
 * apply, and step 2 lists the stored bills. The save fails as a whole, yet it still stores the
 * bill of the enabled partner.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class BaseDataEnableValidatorTest {

    @Test
    public void saveRefusesBillOfDisabledPartnerAndStoresTheOther() {
        List<Object> steps = ScenarioTestHelper.run("basedata-enable.json");

        JSONObject finBills = ScenarioTestHelper.json(steps.get(0)).getJSONObject("result");
        assertFalse(finBills.getBooleanValue("success"));
        JSONArray errors = finBills.getJSONArray("errors");
        assertEquals(1, errors.size());
        assertEquals("FatalError", errors.getJSONObject(0).getString("level"));
        assertEquals("往来户“Supplier Two”已经被禁用。", errors.getJSONObject(0).getString("message"));
        JSONArray stored = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        // AP-2 alone is stored, so the refused bill did not stop the other bill from being saved.
        assertEquals(1, stored.size());
        assertEquals("AP-2", stored.getJSONObject(0).getString("billno"));
    }

    @Test
    public void payApplyReportsTheDisabledRowOneBased() {
        List<Object> steps = ScenarioTestHelper.run("basedata-enable.json");

        JSONArray errors = ScenarioTestHelper.json(steps.get(1)).getJSONObject("result").getJSONArray("errors");
        assertEquals(1, errors.size());
        // Row 2 here is counted from one, unlike a zero-based index.
        assertEquals("第2行，往来户“Supplier Two”已经被禁用。", errors.getJSONObject(0).getString("message"));
    }
}
