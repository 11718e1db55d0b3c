package kd.fi.arapcommon.service.plan;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Plan split of a financial bill's payment schedule (scenario plan-split.json).
 */
public class PlanSplitServiceTest {

    private static void assertRow(JSONObject row, String dueDate, String amount, String local) {
        assertEquals(dueDate, new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("dueDate")));
        assertEquals(0, new BigDecimal(amount).compareTo(row.getJSONObject("groupData").getBigDecimal("priceTaxTotal")));
        assertEquals(0, new BigDecimal(local).compareTo(row.getJSONObject("groupData").getBigDecimal("priceTaxTotalLocal")));
    }

    @Test
    public void splitsDetailRowsByTheSchemeDimensionsAndTheConditionRates() {
        List<Object> steps = ScenarioTestHelper.run("plan-split.json");
        JSONArray rows = ScenarioTestHelper.json(steps.get(0)).getJSONArray("result");
        assertEquals(4, rows.size());
        // material M1 (rows 0 and 2: 150.00), 30 % due on the due date, the rest 30 days later
        assertEquals("[0,2]", rows.getJSONObject(0).getJSONObject("groupData").getJSONArray("detailEntryIndexs").toJSONString());
        // 30 % of 150.00 is 45.00, which is 315.00 at rate 7. The rest, 105.00, is 735.00, and
        // together they make 1050.00.
        assertRow(rows.getJSONObject(0), "2026-03-31", "45.00", "315.00");
        assertRow(rows.getJSONObject(1), "2026-04-30", "105.00", "735.00");
        // material M2 (150.01 at rate 7): the last row takes the remainder in both currencies
        assertRow(rows.getJSONObject(2), "2026-03-31", "45.00", "315.00");
        assertRow(rows.getJSONObject(3), "2026-04-30", "105.01", "735.07");
        assertEquals(1, rows.getJSONObject(3).getJSONObject("groupData").getIntValue("splitDimensionId"));
        // a payable with the same condition
        assertRow(ScenarioTestHelper.json(steps.get(3)).getJSONArray("result").getJSONObject(1), "2026-04-30", "70", "70");
    }

    @Test
    public void withoutConditionEachGroupGivesOneRow() {
        List<Object> steps = ScenarioTestHelper.run("plan-split.json");
        // no dimensions: the head totals; an imported bill is due on its latest imported plan date
        JSONArray imported = ScenarioTestHelper.json(steps.get(1)).getJSONArray("result");
        assertEquals(1, imported.size());
        // Several imported plan dates collapse into one row due on the latest of them.
        assertRow(imported.getJSONObject(0), "2026-05-15", "80", "80");
        // an organisation settling by plan rows also splits by core bill; no due date: the business date
        JSONArray byCoreBill = ScenarioTestHelper.json(steps.get(2)).getJSONArray("result");
        assertEquals(2, byCoreBill.size());
        assertEquals("SO-2", byCoreBill.getJSONObject(1).getJSONObject("groupData").getJSONObject("dimensionMap")
                .getString("e_corebillno"));
        // Each core bill gets one row, dated on the business date because the bill has no due
        // date.
        assertRow(byCoreBill.getJSONObject(0), "2026-03-01", "60", "60");
        assertRow(byCoreBill.getJSONObject(1), "2026-03-01", "40", "40");
    }

    @Test
    public void aSchemeForOtherOrgsIsNotMatchedByAnIdInsideTheirs() {
        List<Object> steps = ScenarioTestHelper.run("plan-split.json");
        // org 1 is not one of the orgs 11 and 12, so the next scheme is taken
        assertEquals("ANY", ScenarioTestHelper.json(steps.get(4)).getJSONObject("result").getString("number"));
    }
}
