/*
 * Runs ct-finbill-sync.json once and reads fixed step outputs. Group rows are at steps 9 and 16,
 * the paid copy is at step 6, operation results are at steps 4 and 5, and member rows are at steps
 * 12, 14, 18 and 20. bill() finds a group bill in step 9 by its number instead of its position, so
 * those checks do not depend on row order. The other steps are read by position.
 */
package kd.fi.arapcommon.ct.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * AR financial bills and AP paid bills under CT (scenario ct-finbill-sync.json): copies in the group, invalid on a
 * copy, unsubmit of a paid copy, and the group's save of synced financial bills.
 */
public class CtFinArSyncTest {

    /**
     * Written once by run() and then only read by every test.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-finbill-sync.json");
    }

    /**
     * Linear scan of step 9's rows that returns the first row with that number, so a duplicate
     * number would hide the later rows. It throws AssertionError when nothing matches, so the test
     * fails naming the bill instead of with a NullPointerException.
     */
    private static JSONObject bill(String billno) {
        JSONArray rows = ScenarioTestHelper.json(steps.get(9)).getJSONArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            if (billno.equals(rows.getJSONObject(i).getString("billno"))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no bill " + billno);
    }

    @Test
    public void submittedFinAndPaidBillsAreCopiedToTheGroup() {
        JSONObject finCopy = bill("FA-1");
        assertEquals("21", finCopy.getString("billsrctype"));
        // e_srcsysbillid is read as a string, so it must equal the text "3001".
        assertEquals("3001", finCopy.getJSONArray("entry").getJSONObject(0).getString("e_srcsysbillid"));
        JSONObject paidCopy = ScenarioTestHelper.json(steps.get(6)).getJSONArray("rows").getJSONObject(0);
        assertEquals("PB-1", paidCopy.getString("billno"));
        assertEquals("21", paidCopy.getString("billsrctype"));
    }

    @Test
    public void invalidOnAGroupCopyPassesOnlyWithTheCtPlugin() {
        // Steps 4 and 5 run the same kind of operation and must end differently: step 4 succeeds
        // and step 5 fails.
        assertTrue(ScenarioTestHelper.json(steps.get(4)).getJSONObject("result").getBooleanValue("success"));
        assertFalse(ScenarioTestHelper.json(steps.get(5)).getJSONObject("result").getBooleanValue("success"));
    }

    @Test
    public void saveLinksTheSyncedEntryToItsLocalSource() {
        JSONObject entry = bill("FA-9").getJSONArray("entry").getJSONObject(0);
        // The entry's source fields and its first link row must carry the same pair of ids, 5001
        // and 6001.
        assertEquals(5001L, entry.getLongValue("e_srcid"));
        assertEquals(6001L, entry.getLongValue("e_srcentryid"));
        JSONObject link = entry.getJSONArray("entry_lk").getJSONObject(0);
        assertEquals(5001L, link.getLongValue("entry_lk_sbillid"));
        assertEquals(6001L, link.getLongValue("entry_lk_sid"));
    }

    @Test
    public void transferBillWritesOffItsSourceOnceAcrossSaves() {
        JSONObject source = bill("FS-1");
        // The header's unsettleamount and the entry's e_unsettleamt must both be 70.
        assertEquals(70, source.getIntValue("unsettleamount"));
        assertEquals(70, source.getJSONArray("entry").getJSONObject(0).getIntValue("e_unsettleamt"));
    }

    @Test
    public void auditUnauditOnTheGroupCopyAndDeletesInTheMemberReachThePartner() {
        JSONObject member = ScenarioTestHelper.json(steps.get(12)).getJSONArray("rows").getJSONObject(0);
        assertEquals("C", member.getString("billstatus"));
        member = ScenarioTestHelper.json(steps.get(14)).getJSONArray("rows").getJSONObject(0);
        assertEquals("B", member.getString("billstatus"));
        JSONArray group = ScenarioTestHelper.json(steps.get(16)).getJSONArray("rows");
        // Step 16 returns three group rows, and none of them may be numbered FA-1.
        assertEquals(3, group.size());
        for (int i = 0; i < group.size(); i++) {
            assertFalse("FA-1".equals(group.getJSONObject(i).getString("billno")));
        }
        // Step 20 must return no rows at all.
        assertEquals(0, ScenarioTestHelper.json(steps.get(20)).getJSONArray("rows").size());
    }

    @Test
    public void unsubmitOfAGroupPaidCopyReachesTheMemberBillItIsLinkedFrom() {
        assertEquals("A", ScenarioTestHelper.json(steps.get(18)).getJSONArray("rows").getJSONObject(0).getString("billstatus"));
    }
}
