package kd.fi.arapcommon.ct.convert;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Group tenant grp pushes a liquidation bill and a payment bill to member tenant m1: the sender points their source
 * ids at the member's own bills, the receiver links them; the group's audit of the liquidation bill audits the member's
 * copy (scenario ct-liquid-pay-sync.json).
 */
public class CtLiquidPaySyncTest {

    /**
     * Step results of the scenario, run once for the whole class; every index below is the
     * position of a step in it.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-liquid-pay-sync.json");
    }

    /**
     * First row of a step's "rows"; an empty result fails here with an index error, not an
     * assertion.
     */
    private static JSONObject firstRow(int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows").getJSONObject(0);
    }

    /**
     * Checks the first row of the link entry lk, with field names built from it: "entryentity_lk"
     * reads "entryentity_lk_stableid", "_sbillid" and "_sid".
     */
    private static void linked(JSONObject entry, String lk, String srcEntity, String srcEntry, long bill, long row) {
        JSONObject link = entry.getJSONArray(lk).getJSONObject(0);
        // The table id comes from the metadata cache, so the check follows whatever id it assigns
        // to the entity and entry.
        assertEquals((long) EntityMetadataCache.loadTableDefine(srcEntity, srcEntry).getTableId(),
                link.getLongValue(lk + "_stableid"));
        assertEquals(bill, link.getLongValue(lk + "_sbillid"));
        assertEquals(row, link.getLongValue(lk + "_sid"));
    }

    @Test
    public void liquidationPointsAtTheMembersFinanceBillAndIsLinked() {
        JSONObject entry = firstRow(3).getJSONArray("entryentity").getJSONObject(0);
        assertEquals(1701L, entry.getLongValue("sourcebillid"));
        assertEquals(2701L, entry.getLongValue("sourceentryid"));
        linked(entry, "entryentity_lk", "ar_finarbill", "entry", 1701L, 2701L);
        // Step 5 carries the coop status of the push and step 3 the bill's status after the
        // group's audit.
        assertEquals("C", firstRow(5).getString("coopstatus"));
        assertEquals("C", firstRow(3).getString("billstatus"));
    }

    @Test
    public void paymentBillPointsAtTheMembersPaymentApplicationAndIsLinked() {
        JSONObject entry = firstRow(4).getJSONArray("entry").getJSONObject(0);
        assertEquals(1401L, entry.getLongValue("e_sourcebillid"));
        assertEquals(2401L, entry.getLongValue("e_sourcebillentryid"));
        linked(entry, "entry_lk", "ap_payapply", "entry", 1401L, 2401L);
    }
}
