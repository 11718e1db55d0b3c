/*
 * Runs eas-record-save.json and first checks that the save reports success. In step 1, the first
 * record must reach status "2", with its entry row filled from bill AP-11: currency 2, base
 * currency 1 and rate 7.1, compared by compareTo so that scale is ignored. The second record stays
 * at "1", and its second entry row has an empty bill number.
 */
package kd.fi.arapcommon.eas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class EasSettleRecordSaveOpTest {

    @Test
    public void saveFillsRowsFromTheirBillsAndMarksMissingBillsNoNeed() {
        List<Object> steps = ScenarioTestHelper.run("eas-record-save.json");

        assertTrue(ScenarioTestHelper.json(steps.get(0)).getJSONObject("result").getBooleanValue("success"));
        JSONArray records = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        JSONObject filled = records.getJSONObject(0);
        assertEquals("2", filled.getString("xhrecordstatus"));
        JSONObject row = filled.getJSONArray("entry").getJSONObject(0);
        assertEquals("AP-11", row.getString("e_billno"));
        assertEquals(2L, row.getJSONObject("e_currency").getLongValue("id"));
        assertEquals(1L, row.getJSONObject("e_basecurrency").getLongValue("id"));
        assertEquals(0, new java.math.BigDecimal("7.1").compareTo(row.getBigDecimal("e_exchangerate")));

        JSONObject missing = records.getJSONObject(1);
        assertEquals("1", missing.getString("xhrecordstatus"));
        assertEquals("", missing.getJSONArray("entry").getJSONObject(1).getString("e_billno"));
    }
}
