/*
 * Runs the bill-sync scenario once and checks, at fixed step positions, the bill rows that the
 * scenario queried. status(step) reads the bill status of the first row of a step. The final test
 * runs a second scenario by itself inside the test, separate from the shared steps.
 */
package kd.fi.arapcommon.ct.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * An AR business bill of member tenant m1 kept in step with its copy in group tenant grp
 * (scenario ct-busbill-sync.json), and the group's own bills, whose unaudit stays in the group
 * (ct-unaudit-own-bills.json).
 */
public class CtBusArSyncTest {

    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-busbill-sync.json");
    }

    /**
     * Returns null when the step holds no "rows", for example when the step is a call and not a
     * query.
     */
    private static JSONArray rows(int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
    }

    private static String status(int step) {
        // Takes only the first row; if the query found nothing, this throws instead of returning a
        // status.
        return rows(step).getJSONObject(0).getString("billstatus");
    }

    @Test
    public void submitInMemberMakesTheGroupCopy() {
        // Step 2 queries the group copy, and its entry refers back to member bill 1001, entry
        // 2001.
        JSONObject copy = rows(2).getJSONObject(0);
        assertEquals("BB-1", copy.getString("billno"));
        assertEquals("21", copy.getString("billsrctype"));
        assertEquals("A", copy.getString("billstatus"));
        JSONObject entry = copy.getJSONArray("entry").getJSONObject(0);
        assertEquals("1001", entry.getString("e_srcsysbillid"));
        assertEquals("2001", entry.getString("e_srcsysbillentryid"));
    }

    @Test
    public void auditAndUnauditOnTheGroupReachTheMember() {
        // Step 5 follows the audit and step 7 follows the unaudit.
        assertEquals("C", status(5));
        assertEquals("B", status(7));
    }

    @Test
    public void unsubmitGoesBothWays() {
        assertEquals("A", status(9));
        assertEquals("A", status(13));
    }

    @Test
    public void theMemberBillLearnsHowItsSyncWent() {
        assertEquals("C", rows(5).getJSONObject(0).getString("coopstatus"));
        assertEquals("D", rows(13).getJSONObject(0).getString("coopstatus"));
    }

    @Test
    public void submittingAgainMakesNoSecondCopy() {
        // Step 11 comes after the second submit, and still only one copy row exists.
        assertEquals(1, rows(11).size());
    }

    @Test
    public void deleteInTheMemberDeletesTheGroupCopy() {
        assertEquals(0, rows(15).size());
    }

    @Test
    public void unauditOfABillNotSyncedFromTheCenterStaysInTheGroup() {
        // This scenario runs inside the test, so it does not share the steps loaded in run().
        List<Object> ownBills = ScenarioTestHelper.run("ct-unaudit-own-bills.json");
        // Checks steps 4 through 7; each step's "print" text is the assertion message, so a
        // failure names the step that failed.
        for (int step = 4; step < 8; step++) {
            JSONObject printed = ScenarioTestHelper.json(ownBills.get(step));
            assertEquals(printed.getString("print"), "C",
                    printed.getJSONArray("rows").getJSONObject(0).getString("billstatus"));
        }
    }
}
