/*
 * Runs the ct-receive-sync scenario once for the whole class, then reads its recorded step outputs
 * by index. Group-bill rows are at steps 7 to 13, the invoice query is at step 14, the member rows
 * holding coopstatus are at steps 15 to 21, and a save result is at step 2. The helpers turn each
 * step into JSON and take its "rows" array. groupBill also asserts the source type and status of
 * the first row, so every bill a test inspects has already passed those two checks. Every index
 * depends on the scenario's step order, so reordering the JSON file breaks these tests.
 */
package kd.fi.arapcommon.ct.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Member tenant m1 pushes one bill of each kind to group tenant grp; the group's bill is made through the rule's
 * save plug-ins and the member's bill learns how it went (scenario ct-receive-sync.json).
 */
public class CtReceiveSyncTest {

    /**
     * Filled once by run() before any test and only read afterwards, so the order in which tests
     * run does not change what they see.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-receive-sync.json");
    }

    /**
     * Converts the recorded output of the step to JSON and returns its "rows" array. An index past
     * the last step throws IndexOutOfBoundsException instead of failing an assertion.
     */
    private static JSONArray rows(int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
    }

    /**
     * Returns row 0 of the step after asserting that billsrctype is "21" and billstatus is "A", so
     * any call also checks those two fields even when the caller drops the result.
     */
    private static JSONObject groupBill(int step) {
        JSONObject bill = rows(step).getJSONObject(0);
        assertEquals("21", bill.getString("billsrctype"));
        assertEquals("A", bill.getString("billstatus"));
        return bill;
    }

    /**
     * Reads coopstatus from one row of a member query step. It is compared as text, so a missing
     * field gives null and fails the equality check.
     */
    private static String memberCoop(int step, int row) {
        return rows(step).getJSONObject(row).getString("coopstatus");
    }

    /**
     * Uses compareTo instead of equals so that scale is ignored: "113" matches 113.00, which
     * BigDecimal.equals would reject. The field name is the assertion message, so a failure names
     * the amount that differed.
     */
    private static void amount(String expected, JSONObject row, String field) {
        assertEquals(field, 0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)));
    }

    @Test
    public void apBusBillStartsFullyOpen() {
        JSONObject bill = groupBill(7);
        amount("0", bill, "invoicedamt");
        amount("113", bill, "uninvoicedamt");
        amount("113", bill, "unwoffamt");
        amount("100", bill, "unwoffnotaxamt");
        assertEquals(8801L, bill.getJSONObject("bd_operator").getLongValue("id"));
        JSONObject entry = bill.getJSONArray("entry").getJSONObject(0);
        amount("0", entry, "e_invoicedamt");
        amount("113", entry, "e_uninvoicedamt");
        amount("113", entry, "e_unwoffamt");
        assertFalse(entry.getBooleanValue("e_iswriteoff"));
        // The member's coopstatus is read from step 15, which comes after the group bill's step 7
        // in the list.
        assertEquals("C", memberCoop(15, 0));
    }

    @Test
    public void arBusBillWriteOffIsReset() {
        JSONObject bill = groupBill(8);
        amount("100", bill, "unwoffamt");
        JSONObject entry = bill.getJSONArray("entry").getJSONObject(0);
        amount("100", entry, "e_unwoffamt");
        assertFalse(entry.getBooleanValue("e_iswriteoff"));
        assertEquals("C", memberCoop(16, 0));
    }

    @Test
    public void apFinBillClearsItsInvoicesAndAFailedSaveReportsD() {
        JSONArray bills = rows(9);
        // The size is asserted before groupBill(9) so that the bill it checks is the only one the
        // step returned.
        assertEquals(1, bills.size());
        JSONObject bill = groupBill(9);
        amount("113", bill, "uninvoicedamt");
        JSONObject entry = bill.getJSONArray("detailentry").getJSONObject(0);
        amount("0", entry, "e_invoicedamt");
        amount("113", entry, "e_uninvoicedamt");
        JSONObject inv = bill.getJSONArray("inventry").getJSONObject(0);
        // An empty i_billno and a zero i_usedamt on the invoice entry, together with zero
        // e_invoicedamt on the detail entry, are what this test takes as cleared.
        assertEquals("", inv.getString("i_billno"));
        amount("0", inv, "i_usedamt");
        // Two local payment bills share the number; the save still goes through.
        assertEquals(8101L, bill.getJSONArray("preentry").getJSONObject(0).getLongValue("y_billid"));
        // Step 14 lists invoices. Exactly one is left, and its serial number is SN-2.
        JSONArray invoices = rows(14);
        assertEquals(1, invoices.size());
        assertEquals("SN-2", invoices.getJSONObject(0).getString("serialno"));
        assertEquals("C", memberCoop(17, 0));
        // Row 1 of step 17 must read D while row 0 reads C, and the next line pairs this with the
        // failed result of step 2.
        assertEquals("D", memberCoop(17, 1));
        assertFalse(ScenarioTestHelper.json(steps.get(2)).getJSONObject("result").getBooleanValue("success"));
    }

    @Test
    public void arFinBillIsStamped() {
        // Called only for the assertions inside groupBill; the returned bill is not used.
        groupBill(10);
        assertEquals("C", memberCoop(18, 0));
    }

    @Test
    public void payApplyInvoiceAndBadDebtLossAreStampedByTheRule() {
        groupBill(11);
        groupBill(12);
        groupBill(13);
        assertEquals("C", memberCoop(19, 0));
        assertEquals("C", memberCoop(20, 0));
        assertEquals("C", memberCoop(21, 0));
    }

    @Test
    public void aBillFromASourceBillWithoutItsSourceIdsIsRefused() {
        // The run must throw KDBizException. If it returns, fail() raises an AssertionError, and
        // the catch below does not take it because it is not a KDBizException.
        try {
            ScenarioTestHelper.run("ct-receive-refused.json");
            fail("a finance bill from a business bill needs the source ids");
        } catch (KDBizException e) {
            // The message must contain the quoted field label, full-width quotes included. The
            // message itself is the assertion text, so a failure prints it.
            assertTrue(e.getMessage(), e.getMessage().contains("“源单id”"));
        }
    }
}
