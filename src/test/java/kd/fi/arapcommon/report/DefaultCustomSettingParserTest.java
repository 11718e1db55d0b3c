/*
 * Runs the report-settings scenario and checks the report rows of step 0, which holds grouped
 * totals, and of step 1, which holds the rows reached through a group hyperlink. Rows are
 * identified by asstact.
 */
package kd.fi.arapcommon.report;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class DefaultCustomSettingParserTest {

    /**
     * Each step's table of report rows sits under "rows".
     */
    private static JSONArray rows(Object step) {
        return ScenarioTestHelper.json(step).getJSONArray("rows");
    }

    @Test
    public void reportGroupsByTheDimensionsPlusCurrenciesAndWidensCustomersByNumber() {
        JSONArray rows = rows(ScenarioTestHelper.run("report-settings.json").get(0));

        // Two groups come out, ordered 2001 then 2002, and the first totals 105 in base currency
        // 1.
        assertEquals(2, rows.size());
        JSONObject first = rows.getJSONObject(0);
        assertEquals(2001L, first.getLongValue("asstact"));
        assertEquals(1L, first.getLongValue("basecurrency"));
        assertEquals(105, first.getIntValue("recamount"));
        assertEquals(2002L, rows.getJSONObject(1).getLongValue("asstact"));
    }

    @Test
    public void groupHyperlinkTurnsAnEmptyItemIntoAZeroFilter() {
        List<Object> steps = ScenarioTestHelper.run("report-settings.json");

        JSONArray rows = rows(steps.get(1)); // an empty project is stored as 0; AR-2's project is left out
        assertEquals(2, rows.size());
        assertEquals(2001L, rows.getJSONObject(0).getLongValue("asstact"));
        assertEquals(2003L, rows.getJSONObject(1).getLongValue("asstact"));
    }
}
