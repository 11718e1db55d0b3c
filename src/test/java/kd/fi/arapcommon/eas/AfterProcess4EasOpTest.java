/*
 * Runs one scenario per migrated bill kind and checks the rows queried afterwards: usually step 1
 * for the bills, and step 2 or 3 for records written beside them. Each test runs its scenario
 * fresh, so no state is shared between them. day() turns a Date into yyyy-MM-dd text and
 * assertAmount compares BigDecimal values numerically. Rows are taken by position in each
 * JSONArray, so the expected values assume the order in which the query returns them.
 */
package kd.fi.arapcommon.eas;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The after-process operations run on migrated bills, each bound to its entity under the key
 * "afterprocess4eas".
 */
public class AfterProcess4EasOpTest {

    /**
     * Returns the "rows" array of the given step.
     */
    private static JSONArray rows(List<Object> steps, int index) {
        return ScenarioTestHelper.json(steps.get(index)).getJSONArray("rows");
    }

    @Test
    public void initSettingWritesCloseRecordsAndTwoAccrualRows() {
        List<Object> steps = ScenarioTestHelper.run("eas-init-setting.json");

        // Step 1 holds the close records, and exactly three are expected.
        JSONArray closes = rows(steps, 1);
        assertEquals(3, closes.size());
        // The expected dates are not in sorted order, 2023-12-31 then 2024-02-29 then 2024-01-31,
        // so the rows are checked in the order they are returned.
        assertEquals("2023-12-31", day(closes.getJSONObject(0).getDate("closedate")));
        assertEquals("2024-02-29", day(closes.getJSONObject(1).getDate("closedate")));
        assertEquals("2024-01-31", day(closes.getJSONObject(2).getDate("closedate")));
        JSONArray accruals = rows(steps, 2);
        assertEquals(2, accruals.size());
        // Row 0 has status "1" with period 202, and row 1 has status "0" with preperiod 202.
        assertEquals("1", accruals.getJSONObject(0).getString("accrualstatus"));
        assertEquals(202L, accruals.getJSONObject(0).getJSONObject("period").getLongValue("id"));
        assertEquals("0", accruals.getJSONObject(1).getString("accrualstatus"));
        assertEquals(202L, accruals.getJSONObject(1).getJSONObject("preperiod").getLongValue("id"));
    }

    @Test
    public void badDebtLossFillsAmountsFromItsSourceAndDeletesBillsWithout() {
        List<Object> steps = ScenarioTestHelper.run("eas-baddebt-loss.json");

        JSONArray bills = rows(steps, 1);
        // Only one bill remains in step 1.
        assertEquals(1, bills.size());
        JSONObject bill = bills.getJSONObject(0);
        assertEquals("partsettle", bill.getString("settlestatus"));
        assertAmount(100, bill.getBigDecimal("recamt"));
        assertEquals(1L, bill.getJSONObject("basecurrency").getLongValue("id"));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        // Entry 0 has 30 unsettled of 80, and entry 2 has 10 of 60. Entry 1 is not checked.
        assertAmount(30, row.getBigDecimal("e_unsettleamt"));
        assertAmount(80, row.getBigDecimal("e_recamt"));
        JSONObject afterUnmatched = bill.getJSONArray("entry").getJSONObject(2);
        assertAmount(10, afterUnmatched.getBigDecimal("e_unsettleamt"));
        assertAmount(60, afterUnmatched.getBigDecimal("e_recamt"));
        JSONObject plan = bill.getJSONArray("planentry").getJSONObject(0);
        // The plan row must point back to plan entry 2111 and carry an unlock amount of 30.
        assertEquals(2111L, plan.getLongValue("p_srcplanentryid"));
        assertAmount(30, plan.getBigDecimal("p_unlockamt"));
    }

    @Test
    public void prepaidReceivedFillsOnlyEmptyDefaultsAndPushesJournals() {
        List<Object> steps = ScenarioTestHelper.run("eas-prepaid.json");

        JSONArray bills = rows(steps, 1);
        // Bill 0 must have base currency 1 and rate table 7, and bill 1 must have base currency 3.
        assertEquals(1L, bills.getJSONObject(0).getJSONObject("basecurrency").getLongValue("id"));
        assertEquals(7L, bills.getJSONObject(0).getJSONObject("exratetable").getLongValue("id"));
        assertEquals(3L, bills.getJSONObject(1).getJSONObject("basecurrency").getLongValue("id"));
        // get returns null both for a missing key and for a JSON null, so either passes for bill
        // 2.
        assertEquals(null, bills.getJSONObject(2).get("exratetable"));
        // Step 2 holds three rows, and step 3's operation result must be a success.
        assertEquals(3, rows(steps, 2).size());
        assertEquals(true, ScenarioTestHelper.json(steps.get(3)).getJSONObject("result").getBooleanValue("success"));
    }

    @Test
    public void revenueConfirmationIsRecountedAndLinkedToItsSourceOrDeleted() {
        List<Object> steps = ScenarioTestHelper.run("eas-revcfm.json");

        JSONArray bills = rows(steps, 1);
        assertEquals(1, bills.size());
        JSONObject bill = bills.getJSONObject(0);
        // The checked amounts are 100 still unverified on the header and 50 verified on entry 0.
        assertEquals("partverify", bill.getString("verifystatus"));
        assertEquals("AR-21", bill.getString("sourcebillno"));
        assertAmount(100, bill.getBigDecimal("unverifyamt"));
        JSONObject row = bill.getJSONArray("entry").getJSONObject(0);
        assertAmount(50, row.getBigDecimal("e_verifiedamt"));
        JSONObject link = row.getJSONArray("entry_lk").getJSONObject(0);
        // The expected table id is loaded from the metadata cache at run time instead of being
        // written out, so it follows whatever id the metadata gives ar_finarbill.
        assertEquals(EntityMetadataCache.loadTableDefine("ar_finarbill", "ar_finarbill").getTableId().longValue(),
                link.getLongValue("entry_lk_stableid"));
        assertEquals(21L, link.getLongValue("entry_lk_sbillid"));
        // Exactly one link row is allowed on the entry.
        assertEquals(1, row.getJSONArray("entry_lk").size());
    }

    @Test
    public void writtenOffRevenueConfirmationIsLinkedToOneOfTwoEarlierWrittenOffBills() {
        List<Object> steps = ScenarioTestHelper.run("eas-revcfm-writtenoff.json");

        assertEquals(true, ScenarioTestHelper.json(steps.get(0)).getJSONObject("result").getBooleanValue("success"));
        JSONObject bill = rows(steps, 1).getJSONObject(0);
        assertEquals("ar_revcfmbill", bill.getString("sourcebilltype"));
        // The bill is linked to bill 804 of type ar_revcfmbill.
        assertEquals(804L, bill.getLongValue("sourcebillid"));
    }

    @Test
    public void finBillsGetVerifyStatusPlanAndJournalAndTransfersAnIntermediateRecord() {
        List<Object> steps = ScenarioTestHelper.run("eas-finbill.json");

        JSONArray bills = rows(steps, 1);
        // Bill 1 is the one checked in detail; bill 0 is not inspected here.
        JSONObject plain = bills.getJSONObject(1);
        assertEquals("partverify", plain.getString("verifystatus"));
        // The expected numbers agree with each other: 60 verified on the entry plus 40 unverified
        // on the header makes the plan's 100.
        assertAmount(40, plain.getBigDecimal("unverifyamount"));
        assertEquals("unsettle", plain.getString("settlestatus"));
        assertEquals("AR-21", plain.getString("sourcebillno"));
        assertAmount(60, plain.getJSONArray("entry").getJSONObject(0).getBigDecimal("e_verifiedamt"));
        assertAmount(100, plain.getJSONArray("planentity").getJSONObject(0).getBigDecimal("planpricetax"));
        // Bill 2 must stay unverify.
        assertEquals("unverify", bills.getJSONObject(2).getString("verifystatus"));
        JSONArray records = rows(steps, 2);
        assertEquals(1, records.size());
        // Step 2 must hold one intermediate record with relation artransfer, source bill 23 and
        // two entries, and step 3 must hold two rows.
        assertEquals("artransfer", records.getJSONObject(0).getString("settlerelation"));
        assertEquals(23L, records.getJSONObject(0).getLongValue("sourcebillid"));
        assertEquals(2, records.getJSONObject(0).getJSONArray("entry").size());
        assertEquals(2, rows(steps, 3).size());
    }

    @Test
    public void busWriteOffBillZeroesItsUnwrittenAmountsAndWritesBackItsSource() {
        List<Object> steps = ScenarioTestHelper.run("eas-busbill.json");

        JSONArray bills = rows(steps, 1);
        JSONObject source = bills.getJSONObject(0).getJSONArray("entry").getJSONObject(0);
        // Entry 0 of the source bill is marked written off with zero unwritten quantity. Entry 1
        // has both its untaxed amount and its quantity at zero.
        assertEquals(true, source.getBooleanValue("e_iswriteoff"));
        assertAmount(0, source.getBigDecimal("e_unwoffqty"));
        JSONObject twicePartlyReversed = bills.getJSONObject(0).getJSONArray("entry").getJSONObject(1);
        assertAmount(0, twicePartlyReversed.getBigDecimal("e_unwoffnotaxamt"));
        assertAmount(0, twicePartlyReversed.getBigDecimal("e_unwoffqty"));
        JSONObject woff = bills.getJSONObject(1);
        // Bill 1 is the write-off bill: flagged isadjust, pointing to BUS-41, with a zero
        // unwritten untaxed amount.
        assertEquals(true, woff.getBooleanValue("isadjust"));
        assertEquals("BUS-41", woff.getString("sourcebillno"));
        assertAmount(0, woff.getJSONArray("entry").getJSONObject(0).getBigDecimal("e_unwoffnotaxamt"));
    }

    @Test
    public void badDebtProvisionRebuildsPerBillAndKeepsTheLatestSummary() {
        List<Object> steps = ScenarioTestHelper.run("eas-baddebt-prepare.json");

        JSONArray bills = rows(steps, 1);
        assertEquals(2, bills.size());
        // Row 0 is the summary BP-2, with one entry and 40 accrued; row 1 is the per-bill AR-21,
        // linked to source bill 21 in period 202.
        JSONObject summary = bills.getJSONObject(0);
        assertEquals("BP-2", summary.getString("billno"));
        assertEquals(1, summary.getJSONArray("entry").size());
        assertAmount(40, summary.getBigDecimal("curaccruedamt"));
        JSONObject perBill = bills.getJSONObject(1);
        assertEquals("AR-21", perBill.getString("billno"));
        assertEquals(21L, perBill.getLongValue("sourcebillid"));
        assertEquals(202L, perBill.getJSONObject("period").getLongValue("id"));
        assertAmount(160, perBill.getBigDecimal("curaccruedlocalamt"));
        assertEquals(2, rows(steps, 2).size());
        // mapped is OR-ed across every row of step 2, so the test passes if any one row maps EAS-1
        // to the per-bill id. Step 2 must still hold exactly two rows.
        boolean mapped = false;
        for (Object row : rows(steps, 2)) {
            JSONObject map = (JSONObject) row;
            mapped |= "EAS-1".equals(map.getString("easparentid")) && perBill.getLongValue("id") == map.getLongValue("conparentid");
        }
        assertEquals(true, mapped);
    }

    @Test
    public void badDebtProvisionGivesEachOrgItsPeriodAndKeepsEveryCustomerLine() {
        List<Object> steps = ScenarioTestHelper.run("eas-baddebt-prepare-orgs.json");

        JSONArray bills = rows(steps, 1);
        assertEquals(2, bills.size());
        // Bill 0 is BP-5 in period 201. Bill 1 is BP-4_1 in period 202, with two entries and 42
        // accrued.
        assertEquals("BP-5", bills.getJSONObject(0).getString("billno"));
        assertEquals(201L, bills.getJSONObject(0).getJSONObject("period").getLongValue("id"));
        JSONObject perCustomer = bills.getJSONObject(1);
        assertEquals("BP-4_1", perCustomer.getString("billno"));
        assertEquals(202L, perCustomer.getJSONObject("period").getLongValue("id"));
        assertEquals(2, perCustomer.getJSONArray("entry").size());
        assertAmount(42, perCustomer.getBigDecimal("curaccruedamt"));
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe. It formats
     * in the default time zone.
     */
    static String day(java.util.Date date) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * compareTo ignores scale, so 100 equals 100.00. A null actual throws NullPointerException
     * instead of an assertion failure.
     */
    static void assertAmount(long expected, BigDecimal actual) {
        assertEquals(0, BigDecimal.valueOf(expected).compareTo(actual));
    }
}
