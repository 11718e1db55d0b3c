/*
 * Checks the settle import through scenarios: first the import's result and per-row log, then the
 * stored settle records, then a repeated import. A second file with bad rows checks that only the
 * failing rows are logged. Messages are compared as exact text, so any change in their wording
 * breaks these tests.
 */
package kd.fi.arapcommon.impt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class BaseSettleImportPluginTest {

    @Test
    public void importedRowsBecomeSettleRecordsAndBadRowsAreReported() {
        List<Object> steps = ScenarioTestHelper.run("settle-import.json");

        JSONObject imported = ScenarioTestHelper.json(steps.get(0));
        // The import as a whole reports success even though three rows are logged as failed.
        assertTrue(imported.getJSONObject("result").getBooleanValue("success"));
        JSONArray log = imported.getJSONArray("log");
        assertEquals(3, log.size());
        // The first failure is reported against row 2 of the imported data.
        assertEquals(2, log.getJSONObject(0).getIntValue("row"));
        assertEquals("结算组织“ORG1”不存在单据编号为“PAY-9”的付款单。", log.getJSONObject(0).getString("message"));
        assertEquals("结算关系不存在，不允许导入。", log.getJSONObject(1).getString("message"));
        assertEquals("“appaysettle”结算关系下，主方和辅方单据的往来类型、往来户必须一致，请修改。",
                log.getJSONObject(2).getString("message"));

        JSONArray records = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        // Only the one good row became a record; 100 and 80 are the unsettled amounts of the main
        // bill and of the settled row.
        assertEquals(1, records.size());
        JSONObject record = records.getJSONObject(0);
        assertEquals(501L, record.getLongValue("mainbillid"));
        assertEquals(100, record.getIntValue("totalunsettledamt"));
        JSONObject row = record.getJSONArray("entry").getJSONObject(0);
        assertEquals(601L, row.getLongValue("billid"));
        assertEquals("cas_paybill", row.getString("e_billentity"));
        assertEquals(80, row.getIntValue("unsettledamt"));
    }

    @Test
    public void aBatchNumberAlreadyImportedStopsTheWholeImport() {
        // Step 2 of the same scenario imports again under a batch number already used, so it ends
        // in an error rather than a log.
        JSONObject again = ScenarioTestHelper.json(ScenarioTestHelper.run("settle-import.json").get(2));

        assertEquals("导入结算批号已存在，请检查。", again.getString("error"));
    }

    @Test
    public void anUnknownOrgAndABillRepeatedOverItsSettleableAmountFailOnlyTheirRows() {
        JSONArray log = ScenarioTestHelper.json(ScenarioTestHelper.run("settle-import-bad-rows.json").get(0)).getJSONArray("log");

        assertEquals(2, log.size());
        assertEquals("结算组织“ORG9”不存在，不允许导入。", log.getJSONObject(0).getString("message"));
        // PAY-1 can settle 80, however often it is named
        assertEquals("“应付付款结算”结算关系下，主方“本次结算金额”超过单据可结算金额，请修改。", log.getJSONObject(1).getString("message"));
    }
}
