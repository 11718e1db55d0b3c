/*
 * Runs the journal-convert scenario in each test and reads stored journal rows from steps 3 and 5.
 * The first test checks the mapped fields of the first journal, zero for amounts with no mapping,
 * and that a payable journal's book date equals its business date. The second test checks the
 * journal of a bill that is mapped only on its header.
 */
package kd.fi.arapcommon.journal;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class JournalServiceTest {

    @Test
    public void journalPerEntryRowCarriesMappedFieldsAndZeroForUnmatchedAmounts() {
        List<Object> steps = ScenarioTestHelper.run("journal-convert.json");

        // Pushed twice: the second push replaces the bill's journals.
        JSONArray journals = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        // There are three rows after two pushes because the second push replaced the first one's
        // journals rather than adding to them.
        assertEquals(3, journals.size());
        JSONObject first = journals.getJSONObject(0);
        assertEquals("ar_busbill", first.getString("sourcebilltype"));
        assertEquals(41L, first.getLongValue("sourcebillid"));
        assertEquals(4101L, first.getLongValue("sourceentryid"));
        assertEquals("BUS-41", first.getString("billno"));
        assertEquals(501L, first.getJSONObject("asstact").getLongValue("id"));
        assertEquals(1L, first.getJSONObject("currency").getLongValue("id"));
        assertEquals(0, new BigDecimal("113").compareTo(first.getBigDecimal("estimatedamt")));
        assertEquals(0, new BigDecimal("100").compareTo(first.getBigDecimal("estimatednotaxamt")));
        // Unmatched amounts are compared with equals, so they must be ZERO with scale 0, not 0.00.
        assertEquals(BigDecimal.ZERO, first.getBigDecimal("receivableamt"));
        assertEquals(BigDecimal.ZERO, first.getBigDecimal("localestimatedamt"));
        assertEquals(0, new BigDecimal("56.5").compareTo(journals.getJSONObject(1).getBigDecimal("estimatedamt")));
        // a payable estimate's book date is a date, as its business date
        JSONObject payable = ScenarioTestHelper.json(steps.get(5)).getJSONArray("rows").getJSONObject(0);
        assertEquals(payable.get("bizdate"), payable.get("bookdate"));
    }
    @Test
    public void billWithOnlyHeaderFieldsMappedGivesOneJournalWithoutEntry() {
        List<Object> steps = ScenarioTestHelper.run("journal-convert.json");

        JSONObject received = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows").getJSONObject(2);
        assertEquals("ar_receivedbill", received.getString("sourcebilltype"));
        // A header-only journal has no entry row, so its source entry id reads as 0.
        assertEquals(0L, received.getLongValue("sourceentryid"));
        assertEquals(0, new BigDecimal("60").compareTo(received.getBigDecimal("receivedamt")));
    }
}
