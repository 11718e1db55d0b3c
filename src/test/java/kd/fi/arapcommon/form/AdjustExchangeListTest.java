/*
 * Every test reruns adjust-exchange-list.json and reads steps by index. Steps 0 and 2 are list
 * views carrying messages and filters, steps 1 and 3 list the adjustment bills, and step 4 is an
 * operation result. The first test checks the bill made for period 502, which is sourced from
 * ap_finapbill and has one row revaluing source entry 8011. The second checks the org filter, the
 * failure message and the form opened for the failing org. The third only checks that adjusting
 * the opening bills succeeds.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Exchange-adjustment bills generated from the AP adjustment bill list (scenario adjust-exchange-list.json).
 */
public class AdjustExchangeListTest {

    /**
     * Returns the "view" object of a step's JSON, or null when the step has none.
     */
    private static JSONObject view(Object step) {
        return ScenarioTestHelper.json(step).getJSONObject("view");
    }

    @Test
    public void theOpenForeignRowIsRevaluedAtThePeriodEndRateLessEarlierAdjustments() {
        List<Object> steps = ScenarioTestHelper.run("adjust-exchange-list.json");

        // The first message must be the success text saying that the exchange adjustment bill was
        // generated.
        assertEquals("调汇单生成成功。", view(steps.get(0)).getJSONArray("messages").getJSONObject(0).getString("text"));
        JSONArray bills = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        assertEquals(3, bills.size());
        // The new bill is expected at index 2 of the three listed.
        JSONObject made = bills.getJSONObject(2);
        assertEquals(502L, made.getJSONObject("period").getLongValue("id"));
        // SimpleDateFormat uses the JVM's default time zone, so the expected day holds only when
        // the stored bizdate falls on that day in that zone.
        assertEquals("2026-02-28", new java.text.SimpleDateFormat("yyyy-MM-dd").format(made.getDate("bizdate")));
        assertEquals("ap_finapbill", made.getString("sourcebilltype"));
        JSONArray rows = made.getJSONArray("entry");
        assertEquals(1, rows.size());
        assertEquals(8011L, rows.getJSONObject(0).getLongValue("e_srcentryid"));
        // 100 USD at 7.2 = 720 against 700 booked and 5 adjusted in January
        assertEquals(0, new BigDecimal("15").compareTo(rows.getJSONObject(0).getBigDecimal("e_curgainloss")));
        // With a single row, the head gainloss equals that row's 15.
        assertEquals(0, new BigDecimal("15").compareTo(made.getBigDecimal("gainloss")));
    }

    @Test
    public void anOrgWithoutAPeriodEndRateFailsTheRunAndTheFilterOffersOrgsWithAnInit() {
        List<Object> steps = ScenarioTestHelper.run("adjust-exchange-list.json");

        JSONObject first = view(steps.get(0));
        // The org filter offers orgs 1 and 2 and defaults to org 1, and the list is restricted to
        // bizsystem AP.
        JSONObject orgFilter = first.getJSONArray("filterColumns").getJSONObject(0);
        assertEquals("org.id", orgFilter.getString("field"));
        assertEquals("[\"1\",\"2\"]", orgFilter.getJSONArray("items").toJSONString());
        assertEquals("[\"1\"]", orgFilter.getJSONArray("default").toJSONString());
        assertEquals("[\"(bizsystem = \\\"AP\\\")\"]", first.getJSONArray("filters").toJSONString());
        // In step 2 org 2 is the default. The run fails, and bill 601 is opened in EDIT status.
        JSONObject second = view(steps.get(2));
        assertEquals("[\"2\"]", second.getJSONArray("filterColumns").getJSONObject(0).getJSONArray("default").toJSONString());
        assertEquals("调汇单失败", second.getJSONArray("messages").getJSONObject(0).getString("text"));
        JSONObject shown = second.getJSONArray("shown").getJSONObject(0);
        assertEquals("ap_adjexchbill", shown.getString("formId"));
        assertEquals("EDIT", shown.getString("status"));
        assertEquals(601L, shown.getLongValue("pkId"));
        // the failed org keeps the period's earlier bill
        assertEquals("ADJ-FEB-2", ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows").getJSONObject(1).getString("billno"));
    }

    @Test
    public void theOpeningBillsAreAdjustedWithoutAPeriodId() {
        List<Object> steps = ScenarioTestHelper.run("adjust-exchange-list.json");

        assertTrue(ScenarioTestHelper.json(steps.get(4)).getJSONObject("result").getBooleanValue("success"));
    }
}
