/*
 * Checks the rebuild of an org's journals, close records and balances, using scenarios whose first
 * step is the rebuild and whose later steps print close records, balances and journals. The first
 * test traces the close records and balances up to the current period and which journals remain.
 * The second uses a configured limit of one pass and then the deletion of the org's journals. The
 * third holds the rebuild's distributed lock on another thread to show that a rebuild of the same
 * org then writes nothing.
 */
package kd.fi.arapcommon.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dlock.DLock;
import kd.bos.stub.Store;
import kd.fi.arapcommon.ScenarioTestHelper;

public class RebuildAllJournalAndBanlanceTest {

    @Test
    public void rebuildWritesJournalsCloseRecordsAndBalancesUpToTheCurrentPeriod() {
        List<Object> steps = ScenarioTestHelper.run("rebuild-journal-balance.json");

        assertTrue(ScenarioTestHelper.json(steps.get(0)).getJSONObject("result").getBooleanValue("success"));
        JSONArray closes = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        // Close dates are formatted as days so the list comparison does not depend on the time
        // part of the stored value.
        List<String> closeDates = new ArrayList<>();
        for (int i = 0; i < closes.size(); i++) {
            closeDates.add(new SimpleDateFormat("yyyy-MM-dd").format(closes.getJSONObject(i).getDate("closedate")));
        }
        // Before the start period, then February and March; the current period (April) stays open.
        assertEquals(java.util.Arrays.asList("2025-01-31", "2025-02-28", "2025-03-31"), closeDates);

        JSONArray balances = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        // One balance row per close record, matched in order through closeid, so both prints must
        // list their rows in the same order.
        assertEquals(3, balances.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(closes.getJSONObject(i).getLongValue("id"), balances.getJSONObject(i).getLongValue("closeid"));
        }
        // For the last close the period and balance figures are equal, 180 for finance and 40
        // received, and the second close's own finamt is 80.
        JSONObject march = balances.getJSONObject(2);
        assertEquals(180, march.getIntValue("periodfinamt"));
        assertEquals(180, march.getIntValue("finbalance"));
        assertEquals(40, march.getIntValue("receivedamt"));
        assertEquals(40, march.getIntValue("receivedbalance"));
        assertEquals(80, balances.getJSONObject(1).getIntValue("finamt"));

        // The stale journal is gone; the submitted bill and the April bill have none.
        JSONArray journals = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        // Source bill ids in print order; bill 12 appears twice because it has two journals.
        List<Long> sources = new ArrayList<>();
        for (int i = 0; i < journals.size(); i++) {
            sources.add(journals.getJSONObject(i).getLong("sourcebillid"));
        }
        assertEquals(java.util.Arrays.asList(11L, 12L, 12L, 21L), sources);
    }
    @Test
    public void configuredCyclesLimitThePassesAndJournalsCanBeDroppedAfterTheBalance() {
        List<Object> steps = ScenarioTestHelper.run("rebuild-config.json");

        // One pass only: the close before the start period, its balance built from the rebuilt journals.
        assertEquals(1, ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows").size());
        // With a single pass there is one balance row, built from the rebuilt journals, before
        // those journals are deleted in the following step.
        JSONArray balances = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals(1, balances.size());
        assertEquals(100, balances.getJSONObject(0).getIntValue("finbalance"));
        // Then every journal of the org is deleted, whatever its date; other orgs keep theirs.
        JSONArray journals = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        // Only journal 902 survives, which belongs to another org.
        assertEquals(1, journals.size());
        assertEquals(902L, journals.getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void aRebuildOfAnOrgAlreadyBeingRebuiltChangesNothing() throws Exception {
        // held lets the main thread wait until the other thread owns the lock; done keeps the lock
        // held until the scenario has run and been checked.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // another user's rebuild of org 100 holds the lock
        Thread other = new Thread(() -> {
            // The test relies on this key being the one the rebuild of org 100 takes; with another
            // key the scenario would not be blocked.
            DLock lock = DLock.createReentrant("arap-rebuild" + Store.DEFAULT_TENANT + "-100");
            lock.tryLock();
            held.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                lock.unlock();
            }
        });
        other.start();
        held.await();
        try {
            List<Object> steps = ScenarioTestHelper.run("rebuild-journal-balance.json");
            // With the lock held elsewhere, neither a close record nor a balance is written.
            assertEquals(0, ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows").size());
            assertEquals(0, ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows").size());
        } finally {
            // Counted down in finally so the other thread unlocks and join returns even when an
            // assertion fails.
            done.countDown();
            other.join();
        }
    }
}
