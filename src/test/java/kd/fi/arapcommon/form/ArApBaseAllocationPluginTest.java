/*
 * Runs expense-allocation.json and inspects the first step's view. This covers the import dialog
 * opened for ap_finapbill, the allocated rows with percent, amount and local amount, and the
 * message shown when an import names an unknown column.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class ArApBaseAllocationPluginTest {

    /**
     * Parses actual.toString() into a BigDecimal and compares with compareTo, so numbers, strings
     * and values of any scale match. A null actual throws NullPointerException.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())));
    }

    @Test
    public void importedRowsAreAllocatedByPercentOrAmountAndFollowANewHeadAmount() {
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("expense-allocation.json").get(0)).getJSONObject("view");

        JSONObject dialog = view.getJSONArray("shown").getJSONObject(0);
        assertEquals("ap_allocentry_import", dialog.getString("formId"));
        assertEquals("ap_finapbill", dialog.getJSONObject("params").getString("BillFormId"));
        JSONArray rows = view.getJSONObject("values").getJSONArray("allocationentry");
        assertEquals(2, rows.size());
        assertEquals("EXP02", rows.getJSONObject(1).getJSONObject("a_expenseitem").getString("number"));
        assertAmount("40", rows.getJSONObject(0).get("a_allocationper"));
        assertAmount("60", rows.getJSONObject(1).get("a_allocationper"));
        // 40% and 60% giving 800 and 1200 implies a head amount of 2000, and a local amount of
        // 8400 for 1200 is a rate of 7.
        assertAmount("800", rows.getJSONObject(0).get("a_allocationamt"));
        assertAmount("1200", rows.getJSONObject(1).get("a_allocationamt"));
        assertAmount("8400", rows.getJSONObject(1).get("a_localamt"));
    }

    @Test
    public void anUnknownColumnRefusesTheWholeImport() {
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("expense-allocation.json").get(0)).getJSONObject("view");

        // The message names a_project as a field that does not exist, and the table keeps its two
        // rows.
        assertEquals("不存在的字段：a_project。", view.getJSONArray("messages").getJSONObject(0).getString("text"));
        assertEquals(2, view.getJSONObject("values").getJSONArray("allocationentry").size());
    }
}
