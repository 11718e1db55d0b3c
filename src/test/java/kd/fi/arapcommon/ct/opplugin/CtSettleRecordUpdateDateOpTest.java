/*
 * Runs ct-settledate.json once and compares the settle dates of queried rows as yyyy-MM-dd text.
 * The first test reads step 1 and the second reads steps 4 and 6.
 */
package kd.fi.arapcommon.ct.opplugin;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * A settle-date change on the group's settle records reaches the member through the EC service
 * (scenario ct-settledate.json).
 */
public class CtSettleRecordUpdateDateOpTest {

    /**
     * Written once by run() and then only read.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-settledate.json");
    }

    /**
     * SimpleDateFormat uses the JVM's default time zone, so a date stored near midnight in another
     * zone could print as a different day.
     */
    private static String date(int step, int row) {
        JSONArray rows = ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
        return new SimpleDateFormat("yyyy-MM-dd").format(rows.getJSONObject(row).getDate("settledate"));
    }

    @Test
    public void newDateReachesTheMemberRecordsMadeFromTheGroupOnes() {
        assertEquals("2024-03-05", date(1, 0));
        assertEquals("2024-03-05", date(1, 1));
        // Rows 0 and 1 take the new date, while row 2 keeps 2024-03-01.
        assertEquals("2024-03-01", date(1, 2));
    }

    @Test
    public void theSameChangeRunsOnceAndAnotherChangeRunsAgain() {
        // Step 4 still reads 2024-03-02, and step 6 reads 2024-03-07.
        assertEquals("2024-03-02", date(4, 0));
        assertEquals("2024-03-07", date(6, 0));
    }
}
