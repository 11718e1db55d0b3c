/*
 * Runs three JSON scenarios through ScenarioTestHelper and checks the rows that each step returns.
 * Steps are read by index, so every assertion depends on the order of steps in the scenario file.
 * The first test covers intermediate record statuses, the AP settle records built from them, a
 * liquidation bill, a transfer and the mapping rows. The second covers migration results and a
 * rebuilt balance. The third covers how allocation splits amounts across red-blue offsets,
 * payments and exchange gain or loss. Amounts are compared through
 * AfterProcess4EasOpTest.assertAmount.
 */
package kd.fi.arapcommon.eas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Conversion of intermediate records into settle records: through the operation bound to
 * ap_eassettlerecord under "toxhrecord", and through the migration service.
 */
public class EasSettleRecordConvertTest {

    /**
     * Parses the step at the given index with ScenarioTestHelper.json and returns its "rows"
     * array. An index past the end of the step list throws IndexOutOfBoundsException, and a step
     * without "rows" yields null.
     */
    private static JSONArray rows(List<Object> steps, int index) {
        return ScenarioTestHelper.json(steps.get(index)).getJSONArray("rows");
    }

    /**
     * Searches linearly by "id" so assertions do not depend on row order. getLongValue gives 0 for
     * a missing id, so such a row never matches a positive id. When nothing matches, an
     * AssertionError naming the id fails the test with a readable message instead of a later
     * NullPointerException.
     */
    private static JSONObject byId(JSONArray rows, long id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getLongValue("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void recordsOfEachOriginBecomeSettleRecordsAndAFailureIsMarked() {
        List<Object> steps = ScenarioTestHelper.run("eas-record-convert.json");

        // Step 1 holds the intermediate records after conversion. Records 501 to 503 all reach
        // "3", while 504 gets "4" together with a fail message that must contain xx_unknownbill.
        JSONArray records = rows(steps, 1);
        assertEquals("3", byId(records, 501).getString("xhrecordstatus"));
        assertEquals("3", byId(records, 502).getString("xhrecordstatus"));
        assertEquals("3", byId(records, 503).getString("xhrecordstatus"));
        JSONObject failed = byId(records, 504);
        assertEquals("4", failed.getString("xhrecordstatus"));
        assertTrue(failed.getString("failmessage").contains("xx_unknownbill"));

        // Step 2 lists AP settle records in creation order. Index 0 is the payment settle of main
        // bill 11 against bill 51 for 100, with settletype "fromeas"; index 1 is the liquidation
        // settle.
        JSONArray apRecords = rows(steps, 2);
        assertEquals(2, apRecords.size());
        JSONObject payment = apRecords.getJSONObject(0);
        assertEquals("appaysettle", payment.getString("settlerelation"));
        assertEquals(11L, payment.getLongValue("mainbillid"));
        assertEquals("fromeas", payment.getString("settletype"));
        JSONObject paid = payment.getJSONArray("entry").getJSONObject(0);
        assertEquals(51L, paid.getLongValue("billid"));
        AfterProcess4EasOpTest.assertAmount(100, paid.getBigDecimal("settleamt"));

        // The liquidation settle's entry billid must equal the id of the liquidation bill read in
        // step 4. That bill's amount of 40 and its link row back to source bill 12 tie it to the
        // intermediate record.
        JSONObject liquidation = rows(steps, 4).getJSONObject(0);
        JSONObject liquidated = apRecords.getJSONObject(1);
        assertEquals("liqsettle", liquidated.getString("settlerelation"));
        assertEquals(liquidation.getLongValue("id"), liquidated.getJSONArray("entry").getJSONObject(0).getLongValue("billid"));
        AfterProcess4EasOpTest.assertAmount(40, liquidation.getBigDecimal("liquidationamt"));
        JSONObject link = liquidation.getJSONArray("entryentity").getJSONObject(0).getJSONArray("entryentity_lk").getJSONObject(0);
        assertEquals(12L, link.getLongValue("entryentity_lk_sbillid"));

        // Step 3 has its own rows; the first must be an artransfer settle of main bill 21.
        JSONObject transfer = rows(steps, 3).getJSONObject(0);
        assertEquals("artransfer", transfer.getString("settlerelation"));
        assertEquals(21L, transfer.getLongValue("mainbillid"));

        // Exactly one mapping row is expected, mapping "EAS-501" to the id of the payment settle
        // record; step 6 must return two rows.
        JSONArray mapping = rows(steps, 5);
        assertEquals(1, mapping.size());
        assertEquals("EAS-501", mapping.getJSONObject(0).getString("easparentid"));
        assertEquals(payment.getLongValue("id"), mapping.getJSONObject(0).getLongValue("conparentid"));
        assertEquals(2, rows(steps, 6).size());
    }

    @Test
    public void migrationConvertsPendingRecordsAndRebuildsBalances() {
        List<Object> steps = ScenarioTestHelper.run("eas-migrate.json");

        // Step 0's result array holds the ids returned by the migration. There must be two, and
        // the one at index 1 is used to find the write-off record.
        assertEquals(2, ScenarioTestHelper.json(steps.get(0)).getJSONArray("result").size());
        JSONArray records = rows(steps, 1);
        assertEquals("3", byId(records, 511).getString("xhrecordstatus"));
        assertEquals("3", byId(records, 512).getString("xhrecordstatus"));
        // Looks up the write-off by the second returned id among step 2 rows; its entry amount of
        // -10 shows that negative amounts are carried through.
        JSONObject writeOff = byId(rows(steps, 2), ScenarioTestHelper.json(steps.get(0)).getJSONArray("result").getLongValue(1));
        assertEquals("arwriteoff", writeOff.getString("settlerelation"));
        AfterProcess4EasOpTest.assertAmount(-10, writeOff.getJSONArray("entry").getJSONObject(0).getBigDecimal("settleamt"));

        // the balance is rebuilt at the day before the start date: only the journal dated before 2024-01-01 counts
        JSONArray balances = rows(steps, 4);
        assertEquals(1, balances.size());
        assertEquals(1001L, balances.getJSONObject(0).getJSONObject("asstact").getLongValue("id"));
        // compareTo ignores scale, so 99 and 99.00 both pass where BigDecimal.equals would fail.
        assertEquals(0, new java.math.BigDecimal("99").compareTo(balances.getJSONObject(0).getBigDecimal("finbalance")));
    }

    @Test
    public void allocationOffsetsRedBlueRowsFirstAndResolvesExchangeGainOrLoss() {
        List<Object> steps = ScenarioTestHelper.run("eas-record-allocation.json");

        // Step 1 must hold three AP records in this order: the red-blue self-settle, the payment,
        // and a record spanning two rates.
        JSONArray apRecords = rows(steps, 1);
        assertEquals(3, apRecords.size());
        // The apself record settles main bill 11 against bill 12 for -30. Because it comes first,
        // the payment record that follows totals 70.
        JSONObject offset = apRecords.getJSONObject(0);
        assertEquals("apself", offset.getString("settlerelation"));
        assertEquals(11L, offset.getLongValue("mainbillid"));
        assertEquals(12L, offset.getJSONArray("entry").getJSONObject(0).getLongValue("billid"));
        AfterProcess4EasOpTest.assertAmount(-30, offset.getJSONArray("entry").getJSONObject(0).getBigDecimal("settleamt"));
        JSONObject payment = apRecords.getJSONObject(1);
        assertEquals("appaysettle", payment.getString("settlerelation"));
        AfterProcess4EasOpTest.assertAmount(70, payment.getBigDecimal("totalsettleamt"));
        // The third record carries an exchange gain or loss of -20, both on the head (swappl) and
        // on its entry (e_swappl).
        JSONObject atTwoRates = apRecords.getJSONObject(2);
        AfterProcess4EasOpTest.assertAmount(-20, atTwoRates.getBigDecimal("swappl"));
        AfterProcess4EasOpTest.assertAmount(-20, atTwoRates.getJSONArray("entry").getJSONObject(0).getBigDecimal("e_swappl"));

        // The AR side yields two recsettle-ordered records of 40 and 60. The first carries swappl
        // -4. The last row's local amount is 426 for 60 foreign, which is 7.1 per unit.
        JSONArray arRecords = rows(steps, 2);
        assertEquals(2, arRecords.size());
        JSONObject first = arRecords.getJSONObject(0);
        assertEquals("recsettle", first.getString("settlerelation"));
        AfterProcess4EasOpTest.assertAmount(40, first.getJSONArray("entry").getJSONObject(0).getBigDecimal("settleamt"));
        AfterProcess4EasOpTest.assertAmount(-4, first.getBigDecimal("swappl"));
        JSONObject last = arRecords.getJSONObject(1);
        AfterProcess4EasOpTest.assertAmount(60, last.getJSONArray("entry").getJSONObject(0).getBigDecimal("settleamt"));
        AfterProcess4EasOpTest.assertAmount(426, last.getJSONArray("entry").getJSONObject(0).getBigDecimal("localsettleamt"));
        // Counts step 3 mapping rows whose bostype equals "3C41FD86"; exactly two must match.
        int arMappings = 0;
        for (Object row : rows(steps, 3)) {
            arMappings += "3C41FD86".equals(((JSONObject) row).getString("bostype")) ? 1 : 0;
        }
        assertEquals(2, arMappings);
        // an assisting row left at 0 by the payments' red-blue offset is passed over: AP-15 still gets PAY-53's 20
        JSONArray later = rows(steps, 5);
        assertEquals(15L, later.getJSONObject(later.size() - 1).getLongValue("mainbillid"));
        // main rows of another currency than the assisting one, offset to 0 by their red-blue self-settle
        assertEquals("3", byId(rows(steps, 6), 525).getString("xhrecordstatus"));
    }
}
