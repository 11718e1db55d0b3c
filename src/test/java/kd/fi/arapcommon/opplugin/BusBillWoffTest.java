/*
 * Drives three scenario files through ScenarioTestHelper.run and reads the returned step list by
 * index. Some steps hold an operation result under "result", and others hold a table dump under
 * "rows". The two helpers pull those shapes out of a step. Each test depends on its scenario's
 * step order, so reordering a scenario shifts the indices used here.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Batch write-off of estimated bills (BusBillBatchWoffOp), the save of self write-off bills (BusBillSave4WoffOp)
 * and the write-back of adjustments to their source (WoffBillWriteBackOp), all on ar_busbill.
 */
public class BusBillWoffTest {

    /**
     * Returns the "result" object of step i; an index past the end throws rather than failing an
     * assertion.
     */
    private static JSONObject result(List<Object> steps, int i) {
        return ScenarioTestHelper.json(steps.get(i)).getJSONObject("result");
    }

    /**
     * Scans step i's rows for the first whose billno equals the given one; rows without a billno
     * are skipped, and the argument must not be null because it receives the equals call.
     */
    private static JSONObject row(List<Object> steps, int i, String billno) {
        JSONArray rows = ScenarioTestHelper.json(steps.get(i)).getJSONArray("rows");
        for (int r = 0; r < rows.size(); r++) {
            if (billno.equals(rows.getJSONObject(r).getString("billno"))) {
                return rows.getJSONObject(r);
            }
        }
        // Null means no such bill, which tests use to prove that a bill was not generated.
        return null;
    }

    @Test
    public void batchWriteOffMakesAuditedRedBillAndRefusesBillWithUnauditedFinBill() {
        List<Object> steps = ScenarioTestHelper.run("bus-bill-batch-woff.json");

        JSONObject woff = result(steps, 0);
        assertEquals(Arrays.asList(2001), woff.getJSONArray("successPkIds"));
        JSONObject error = woff.getJSONArray("errors").getJSONObject(0);
        assertEquals(2002, error.getIntValue("pk"));
        assertEquals("存在在途的财务应收单，无法冲回。", error.getString("message"));
        // Step 1 dumps the bills after the write-off, and the red bill for BB-1 is found by the -W
        // number the scenario expects.
        JSONObject red = row(steps, 1, "BB-1-W");
        assertNotNull(red);
        assertEquals("C", red.getString("billstatus"));
        assertTrue(red.getBooleanValue("isselfwoff"));
        assertEquals(2001, red.getIntValue("sourcebillid"));
        JSONObject entry = red.getJSONArray("entry").getJSONObject(0);
        // The red entry negates the source amount, so 100 becomes -100, and it points back to
        // source entry 2011.
        assertEquals(-100, entry.getIntValue("e_recamount"));
        assertEquals(2011, entry.getIntValue("e_srcentryid"));
        // BB-2 was refused in step 0, so no red bill for it may exist.
        assertNull(row(steps, 1, "BB-2-W"));
        // Only the end of the message is matched, so any text before it is ignored.
        assertTrue(result(steps, 3).getJSONArray("errors").getJSONObject(0).getString("message")
                .endsWith("单据（编号：BB-3-W）的数量超过源“暂估应收单”的未冲回数量，请修改。"));
    }

    @Test
    public void batchWriteOffFromAnotherAppIsCancelled() {
        JSONObject cancelled = result(ScenarioTestHelper.run("bus-bill-batch-woff.json"), 2);

        assertFalse(cancelled.getBooleanValue("success"));
        assertEquals("报账工作台下禁止使用此功能。", cancelled.getString("message"));
    }

    @Test
    public void selfWriteOffBillIsSubmittedAndAuditedOrFastAuditedWithBookDateAndJournal() {
        List<Object> steps = ScenarioTestHelper.run("bus-bill-self-woff-save.json");

        JSONObject chained = row(steps, 4, "W-1");
        assertEquals("C", chained.getString("billstatus"));
        // W-1 reaches status C with no auditor, unlike W-3, which carries auditor 1 and an audit
        // date.
        assertNull(chained.get("auditor"));
        JSONObject fast = row(steps, 4, "W-3");
        assertEquals("C", fast.getString("billstatus"));
        assertEquals(1, fast.getJSONObject("auditor").getIntValue("id"));
        assertNotNull(fast.getDate("auditdate"));
        assertEquals("2026-02-01", new SimpleDateFormat("yyyy-MM-dd").format(fast.getDate("bookdate")));
        // Step 5 dumps journal rows, and only the fast-audited W-3 has one.
        JSONArray journals = ScenarioTestHelper.json(steps.get(5)).getJSONArray("rows");
        assertEquals(1, journals.size());
        assertEquals("W-3", journals.getJSONObject(0).getString("billno"));
    }

    @Test
    public void adjustmentWithoutBillNumberIsRefusedAndNotStored() {
        List<Object> steps = ScenarioTestHelper.run("bus-bill-self-woff-save.json");

        JSONObject refused = result(steps, 1);
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("暂估单未按要求填写“单据编号”且未找到满足条件的编码规则，请检查。", refused.getString("message"));
        // Step 4 holds two bills, so the refused adjustment added no row.
        assertEquals(2, ScenarioTestHelper.json(steps.get(4)).getJSONArray("rows").size());
    }

    @Test
    public void adjustmentBeforeUpgradeDateLowersSourceUnwrittenOffAndLaterOneDoesNot() {
        List<Object> steps = ScenarioTestHelper.run("woff-write-back.json");

        // Step 2 dumps the source bills after write-back. S-1's entry and header figures are
        // checked together, so a change that updates only one of them fails.
        JSONObject source = row(steps, 2, "S-1");
        JSONObject entry = source.getJSONArray("entry").getJSONObject(0);
        assertEquals(6, entry.getIntValue("e_unwoffqty"));
        assertEquals(60, entry.getIntValue("e_unwoffamt"));
        assertEquals(60, entry.getIntValue("e_unwofflocamt"));
        assertEquals(60, source.getIntValue("unwoffamt"));
        assertEquals(60, source.getIntValue("unwofflocamt"));
    }

    @Test
    public void adjustmentOfOneEntryKeepsTheOtherEntriesInTheSourceTotal() {
        JSONObject source = row(ScenarioTestHelper.run("woff-write-back.json"), 2, "S-2");

        // S-2's total of 120 includes entries that the adjustment did not touch.
        assertEquals(120, source.getIntValue("unwoffamt"));
        assertEquals(120, source.getIntValue("unwofflocamt"));
    }
}
