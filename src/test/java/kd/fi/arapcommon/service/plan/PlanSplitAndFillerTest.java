package kd.fi.arapcommon.service.plan;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The plan split run from the receivable bill form (scenario plan-split-form.json): choosing the payment condition
 * fills the plan rows per core bill; lowering a plan row's amount adds a row with the shortfall and recomputes the
 * rates of that core bill's rows.
 */
public class PlanSplitAndFillerTest {

    /**
     * The same value is checked in both currencies, so the scenario uses a local rate of 1.
     */
    private static void assertPlanRow(JSONObject row, String coreBillNo, int dimension, String amount, String rate) {
        assertEquals(coreBillNo, row.getString("plancorebillno"));
        assertEquals(dimension, row.getIntValue("p_splitdimensionid"));
        assertEquals(0, new BigDecimal(amount).compareTo(row.getBigDecimal("planpricetax")));
        assertEquals(0, new BigDecimal(amount).compareTo(row.getBigDecimal("planpricetaxloc")));
        assertEquals(0, new BigDecimal(rate).compareTo(row.getBigDecimal("p_recrate")));
    }

    @Test
    public void paymentConditionFillsPlanRowsAndAnAmountEditBalancesItsDimension() {
        JSONObject values = ScenarioTestHelper.json(ScenarioTestHelper.run("plan-split-form.json").get(0))
                .getJSONObject("view").getJSONObject("values");
        JSONArray plan = values.getJSONArray("planentity");
        assertEquals(5, plan.size());
        // SO-1 totals 60. The 18 row was lowered to 10, and a new row of 8 holds the shortfall.
        // Rates are recomputed as 10/60 = 16.67 %, 8/60 = 13.33 % and 42/60 = 70 %.
        assertPlanRow(plan.getJSONObject(0), "SO-1", 0, "10", "16.67");
        assertPlanRow(plan.getJSONObject(1), "SO-1", 0, "8", "13.33");
        assertPlanRow(plan.getJSONObject(2), "SO-1", 0, "42", "70");
        // SO-2 totals 40 on dimension 1: 12 is 30 % and 28 is 70 %. Its rows are not changed by
        // the edit on SO-1.
        assertPlanRow(plan.getJSONObject(3), "SO-2", 1, "12", "30");
        assertPlanRow(plan.getJSONObject(4), "SO-2", 1, "28", "70");
        assertEquals("2026-04-30", new SimpleDateFormat("yyyy-MM-dd").format(plan.getJSONObject(4).getDate("planduedate")));
        // The second detail row carries dimension 1, the same id as SO-2's plan rows.
        assertEquals(1, values.getJSONArray("entry").getJSONObject(1).getIntValue("e_splitdimensionid"));
    }

    @Test
    public void aSplitWithoutOrganisationLeavesTheFormReactingToLaterEdits() {
        // the payment condition is chosen before the organisation: nothing is split, and the line amount edited
        // once the organisation is set splits the plan rows
        JSONArray plan = ScenarioTestHelper.json(ScenarioTestHelper.run("plan-split-form.json").get(1))
                .getJSONObject("view").getJSONObject("values").getJSONArray("planentity");
        assertEquals(2, plan.size());
        // 18 is 30 % of the edited line amount 60, and 42 is the other 70 %.
        assertPlanRow(plan.getJSONObject(0), "SO-1", 0, "18", "30");
        assertPlanRow(plan.getJSONObject(1), "SO-1", 0, "42", "70");
    }
}
