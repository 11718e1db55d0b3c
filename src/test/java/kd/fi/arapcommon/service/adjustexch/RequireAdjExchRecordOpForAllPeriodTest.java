/*
 * Checks that the adjust-exchange fill run over all periods gives each period exactly one record
 * for org 1 only. The scenario helper runs the scenario file, where step 0 is the fill operation
 * and step 1 lists the stored records. Rows are keyed by period id so each period can be checked
 * by itself: the opening record under period 0, and periods 501 to 503.
 */
package kd.fi.arapcommon.service.adjustexch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Filling the adjust-exchange records of all periods (scenario adjexch-all-periods.json).
 */
public class RequireAdjExchRecordOpForAllPeriodTest {

    /**
     * Formats only the date part of adjexchdate, so the time of day and the time zone offset do
     * not affect the string comparisons.
     */
    private static String day(JSONObject row) {
        return new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("adjexchdate"));
    }

    @Test
    public void fillsOpeningAndEveryPeriodOnceForOrgsTakingPart() {
        List<Object> steps = ScenarioTestHelper.run("adjexch-all-periods.json");
        assertTrue(ScenarioTestHelper.json(steps.get(0)).getJSONObject("result").getBooleanValue("success"));

        // The rows of step 1 are the stored adjust-exchange records after the run.
        JSONArray rows = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        Map<Long, JSONObject> byPeriod = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // org 2 does not take part in adjustment (ap_031 false)
            assertEquals(1L, row.getJSONObject("org").getLongValue("id"));
            // The map keeps only the last row for a repeated period id, so the row count below is
            // what shows that no period got a second record.
            byPeriod.put(row.getJSONObject("period").getLong("id"), row);
        }
        // Four rows for four distinct periods: the opening record plus 501, 502 and 503.
        assertEquals(4, rows.size());
        JSONObject opening = byPeriod.get(0L);
        assertTrue(opening.getBooleanValue("isperiod"));
        assertEquals("期初", opening.getString("listperiod"));
        assertEquals("2025-12-31", day(opening));
        // compareTo is used because BigDecimal.equals also compares scale, so 5 and 5.00 would not
        // be equal.
        assertEquals(0, new BigDecimal("5").compareTo(opening.getBigDecimal("gainloss")));
        // after an opening record every period gets one, bills or not
        assertEquals(0, BigDecimal.ZERO.compareTo(byPeriod.get(501L).getBigDecimal("gainloss")));
        assertEquals("2026-01-31", day(byPeriod.get(501L)));
        assertEquals(0, new BigDecimal("70").compareTo(byPeriod.get(502L).getBigDecimal("gainloss")));
        // the record already there is kept, not doubled
        assertEquals(41L, byPeriod.get(503L).getLongValue("id"));
    }
}
