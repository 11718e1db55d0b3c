/*
 * Runs the bill-delete-settle-records scenario. Step 0 returns a write-off state per bill id, step
 * 2 dumps the settle records after the delete, and step 3 dumps the journals. Records are found by
 * their own id, and red records by the id of the record they reverse.
 */
package kd.fi.arapcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Settle records of deleted bills (scenario bill-delete-settle-records.json).
 */
public class BillDeleteProcessSRServiceTest {

    /**
     * Searches the rows linearly by id and returns null when the id is absent, which the test uses
     * to show that a record was deleted.
     */
    private static JSONObject byId(JSONArray rows, long id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getLongValue("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void classifiesBillsAndCompensatesWrittenOffRecords() {
        List<Object> steps = ScenarioTestHelper.run("bill-delete-settle-records.json");
        JSONObject states = ScenarioTestHelper.json(steps.get(0)).getJSONObject("result");
        assertEquals("has_no_writeoff", states.getString("1"));
        assertEquals("has_writeoff_voucher", states.getString("2"));
        assertEquals("has_writeoff", states.getString("3"));
        // Bill 4 gets no state at all rather than a default state.
        assertFalse(states.containsKey("4"));

        JSONArray records = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        // Three records remain: 701 untouched, 703 re-totalled, and one red record reversing 703.
        assertEquals(3, records.size());
        assertTrue(byId(records, 701) != null);
        // the wholly written-off record is deleted
        assertTrue(byId(records, 702) == null);
        // the partly written-off record keeps its other entry, re-totalled
        JSONObject kept = byId(records, 703);
        assertEquals(1, kept.getJSONArray("entry").size());
        assertEquals(31L, kept.getJSONArray("entry").getJSONObject(0).getLongValue("billid"));
        // Amounts are compared with compareTo, so 40 and 40.00 both pass.
        assertEquals(0, new BigDecimal("40").compareTo(kept.getBigDecimal("totalsettleamt")));
        // the written-off entry is unsettled by one red record, though the record is found by its main bill (30)
        // and by an entry bill (3)
        JSONObject red = null;
        // Counts every record pointing back to 703, so a duplicate red record fails the test.
        int reds = 0;
        for (int i = 0; i < records.size(); i++) {
            if (records.getJSONObject(i).getLongValue("redsourceid") == 703) {
                red = records.getJSONObject(i);
                reds++;
            }
        }
        assertEquals(1, reds);
        assertEquals(0, new BigDecimal("-60").compareTo(red.getBigDecimal("totalsettleamt")));
        assertEquals(3L, red.getJSONArray("entry").getJSONObject(0).getLongValue("billid"));

        JSONArray journals = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        assertEquals(1, journals.size());
        assertEquals(801L, journals.getJSONObject(0).getLongValue("id"));
    }
}
