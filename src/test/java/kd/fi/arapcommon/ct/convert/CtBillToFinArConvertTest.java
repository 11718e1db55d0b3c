/*
 * Checks the push of a member tenant's AR business bill in US dollars into a group AR finance
 * bill, recomputed from the group's AR init and rate table. Step 1 of the scenario prints the
 * pushed finance bills. day and amount compare dates as days and amounts by compareTo, with the
 * field name as the failure message, so a mismatch names the field.
 */
package kd.fi.arapcommon.ct.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * An AR business bill of member tenant m1 in US dollars becomes an AR finance bill of group tenant grp, recomputed
 * from the group's AR init and rate table (scenarios ct-busar-to-finar*.json).
 */
public class CtBillToFinArConvertTest {

    private static String day(JSONObject row, String field) {
        return new SimpleDateFormat("yyyy-MM-dd").format(row.getDate(field));
    }

    private static void amount(String expected, JSONObject row, String field) {
        // compareTo ignores scale, so "700" matches a stored 700.00.
        assertEquals(field, 0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)));
    }

    @Test
    public void finBillIsRecomputedInTheGroupsCurrency() {
        JSONObject bill = ScenarioTestHelper.json(ScenarioTestHelper.run("ct-busar-to-finar.json").get(1))
                .getJSONArray("rows").getJSONObject(1); // pushed after ARB-0, a bill without an org, passed over

        assertEquals("the business date is raised to the init's current date",
                "2026-11-01", day(bill, "bizdate"));
        assertEquals("2026-11-01", day(bill, "bookdate"));
        assertEquals(1L, bill.getJSONObject("basecurrency").getLongValue("id"));
        assertEquals("0", bill.getString("quotation"));
        // At rate 7 the entry's local figures are 100 × 7 = 700, 13 × 7 = 91 and 113 × 7 = 791.
        amount("7", bill, "exchangerate");
        JSONObject entry = bill.getJSONArray("entry").getJSONObject(0);
        amount("700", entry, "e_localamt");
        amount("91", entry, "e_taxlocalamt");
        amount("791", entry, "e_reclocalamt");
        // The entry's unsettled amount is its 113 total and its unverified amount its 100 amount.
        amount("113", entry, "e_unsettleamt");
        amount("100", entry, "e_unverifyamt");
        amount("2", entry, "e_uninvoicedqty");
        // The header counts more than the first entry: 163 − 113 = 50 and 150 − 100 = 50; its
        // local total is 163 × 7 = 1141.
        amount("163", bill, "recamount");
        amount("1141", bill, "reclocalamt");
        amount("150", bill, "unverifyamount");
        amount("163", bill, "unsettleamount");
        JSONArray plan = bill.getJSONArray("planentity");
        // One plan row carries the whole 163 and falls due on the business date.
        assertEquals(1, plan.size());
        amount("163", plan.getJSONObject(0), "planpricetax");
        assertEquals("2026-11-01", day(bill, "duedate"));
    }

    @Test
    public void anOrgWithoutArInitIsRefused() {
        // fail throws an AssertionError, which this catch does not take, so a push that succeeds
        // fails the test.
        try {
            ScenarioTestHelper.run("ct-busar-to-finar-noinit.json");
            fail("no AR init, no finance bill");
        } catch (KDBizException e) {
            // The refusal may carry the message key or the text naming the org, so either is
            // accepted.
            assertTrue(e.getMessage(), e.getMessage().contains("ARAPORGNAME_NOT_SET_2") || e.getMessage().contains("Member one"));
        }
    }
}
