package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class BillCalculationsTest {

    @Test
    public void farmDeductionAndExpenseAllocationAreComputedOnTheBillRows() {
        // Step 0 covers deduction rows, step 1 the allocation of 100, step 2 percents on a
        // whole-number currency, and step 3 the adjustment.
        List<Object> steps = ScenarioTestHelper.run("bill-calculations.json");

        // Farm product: deduction rate 9% of the local amount 100; the cost is the rest of 109.
        JSONArray rows = ScenarioTestHelper.json(steps.get(0)).getJSONArray("rows").getJSONObject(0).getJSONArray("entry");
        assertAmount("9", rows.getJSONObject(0), "curdeductibleamt");
        assertAmount("100", rows.getJSONObject(0), "intercostamt");
        // Not a farm product, general taxpayer with a deductible invoice type: the whole tax is deducted.
        assertAmount("13", rows.getJSONObject(1), "deductiblerate");
        assertAmount("13", rows.getJSONObject(1), "curdeductibleamt");
        assertAmount("100", rows.getJSONObject(1), "intercostamt");

        // 100 over three thirds: the rounding difference goes to the last row.
        JSONArray alloc = ScenarioTestHelper.json(steps.get(1)).getJSONObject("rows").getJSONArray("allocationentry");
        assertAmount("33.33", alloc.getJSONObject(0), "a_allocationamt");
        assertAmount("33.33", alloc.getJSONObject(1), "a_allocationamt");
        // 33.33 + 33.33 + 33.34 = 100.
        assertAmount("33.34", alloc.getJSONObject(2), "a_allocationamt");
        assertAmount("33.34", alloc.getJSONObject(2), "a_localamt");
    }

    @Test
    public void percentsDerivedFromAmountsKeepTheirDecimalsOnAWholeNumberCurrency() {
        JSONArray alloc = ScenarioTestHelper.json(ScenarioTestHelper.run("bill-calculations.json").get(2))
                .getJSONObject("rows").getJSONArray("allocationentry");
        // Percents keep eight decimals although the currency has none: 1/3 of 100 gives
        // 33.33333333, and 2/3 rounds to 66.66666667.
        assertAmount("33.33333333", alloc.getJSONObject(0), "a_allocationper");
        assertAmount("66.66666667", alloc.getJSONObject(1), "a_allocationper");
    }

    @Test
    public void adjustmentOfAWrittenOffSourceWithNoStoredDownstreamRowsRuns() {
        // The source row 841 is written off and no stored row follows it yet: the sum of downstream deductions is 0.
        JSONObject step = ScenarioTestHelper.json(ScenarioTestHelper.run("bill-calculations.json").get(3));
        // The whole step JSON is the failure message, so a failing run shows the error it carried.
        assertEquals(step.toJSONString(), null, step.get("error"));
    }

    /**
     * compareTo ignores scale, so 9 and 9.00 count as equal here.
     */
    private static void assertAmount(String expected, JSONObject row, String field) {
        assertEquals(field, 0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)));
    }
}
