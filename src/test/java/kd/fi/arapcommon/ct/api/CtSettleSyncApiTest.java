/*
 * Runs the settle-sync scenario once before any test, and each test then reads one step's recorded
 * output by its position in the scenario. A step's output holds either the "result" answer of an
 * API call or the "rows" of a query. All tests share the same step list, so they depend on the
 * scenario's step order but not on each other.
 */
package kd.fi.arapcommon.ct.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Member tenant m1 replays a settlement to group tenant grp through /ctSettleSync and undoes it through
 * /ctUnSettleSync (scenario ct-settle-sync.json).
 */
public class CtSettleSyncApiTest {

    /**
     * Filled once by run() and only read by the tests; an index is the step's position in the
     * scenario file.
     */
    private static List<Object> steps;

    /**
     * Runs once for the whole class, so if the scenario throws, every test in the class fails.
     */
    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-settle-sync.json");
    }

    private static JSONObject answer(int step) {
        // Yields null when the step has no "result" key, so a test asserting on it then fails with
        // a NullPointerException.
        return ScenarioTestHelper.json(steps.get(step)).getJSONObject("result");
    }

    private static JSONArray rows(int step) {
        // Used for query steps; the tests assume the query step comes after the calls it checks.
        return ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
    }

    @Test
    public void settlementIsReplayedOnceStampedWithThePartnerRecord() {
        // Steps 0 and 1 send the same settlement: the first creates exactly one record, and the
        // repeat still answers status true but returns no record keys.
        assertTrue(answer(0).getBooleanValue("status"));
        assertEquals(1, answer(0).getJSONObject("data").getJSONArray("settleRecordPKs").size());
        assertTrue(answer(1).getBooleanValue("status"));
        assertNull(answer(1).getJSONObject("data").get("settleRecordPKs"));
        JSONArray records = rows(3);
        assertEquals(1, records.size());
        JSONObject record = records.getJSONObject(0);
        // The replayed record points back to member record 801 and keeps main entry 3101.
        assertEquals(801L, record.getLongValue("srcsettlerecordid"));
        assertEquals(3101L, record.getLongValue("mainbillentryid"));
        JSONObject entry = record.getJSONArray("entry").getJSONObject(0);
        assertEquals("the partner's pay bill is found by its transfer ids", 4001L, entry.getLongValue("billid"));
    }

    @Test
    public void unknownRelationAnswersTheErrorCode() {
        // Step 2 is the call with an unknown relation; it fails with status false rather than
        // throwing.
        assertFalse(answer(2).getBooleanValue("status"));
        assertEquals("CTSETTLESYNC_001", answer(2).getString("errorCode"));
    }

    @Test
    public void unsettleSyncRemovesTheReplayedRecordAndThenFindsNone() {
        // Step 4 removes the replay, step 5 then finds no rows, and step 6 (a second unsettle)
        // still answers true with no data.
        assertTrue(answer(4).getBooleanValue("status"));
        assertTrue(answer(4).getJSONObject("data").getBooleanValue("success"));
        assertEquals(0, rows(5).size());
        assertTrue(answer(6).getBooleanValue("status"));
        assertNull(answer(6).get("data"));
    }

    @Test
    public void twoSettlementsOfOneMainEntryKeepTheirOwnPartnerRecords() {
        JSONArray records = rows(8);
        assertEquals(2, records.size());
        // Row order is not assumed: each row is matched through its pay bill, where 4002 must
        // carry 811 and any other bill must carry 812.
        for (int i = 0; i < 2; i++) {
            JSONObject record = records.getJSONObject(i);
            long payBill = record.getJSONArray("entry").getJSONObject(0).getLongValue("billid");
            assertEquals(payBill == 4002L ? 811L : 812L, record.getLongValue("srcsettlerecordid"));
        }
    }
}
