/*
 * Runs ct-upgrade.json and checks the rows queried after it: business bills at step 2,
 * applications at step 3, link rows at step 4 and settle records at step 6. A second test resets
 * the stub store, calls an upgrade handler directly by class name with a null argument, and
 * expects a KDBizException with an exact message.
 */
package kd.fi.arapcommon.ct.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Services;
import kd.bos.stub.Store;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The one-off upgrade of collaboration data for the organisation in "upgradeOrgId" (scenario ct-upgrade.json).
 */
public class CtUpgradeTest {

    /**
     * Returns the "rows" array of the given step.
     */
    private static JSONArray rows(List<Object> steps, int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONArray("rows");
    }

    @Test
    public void groupBillsOfTheOrgAreLinkedAndStampedAndMemberSettleRecordsPointToThemselves() {
        List<Object> steps = ScenarioTestHelper.run("ct-upgrade.json");

        // Only row 0 is stamped and linked; rows 1 and 2 keep empty strings in the checked fields.
        JSONArray bus = rows(steps, 2);
        JSONObject upgraded = bus.getJSONObject(0);
        assertEquals("21", upgraded.getString("billsrctype"));
        JSONObject entry = upgraded.getJSONArray("entry").getJSONObject(0);
        assertEquals("8001", entry.getString("e_srcsysbillid"));
        assertEquals("8101", entry.getString("e_srcsysbillentryid"));
        assertEquals("GU-1", upgraded.getString("billno"));
        // The expected value is the empty string, so a null field would fail this check.
        assertEquals("", bus.getJSONObject(1).getJSONArray("entry").getJSONObject(0).getString("e_srcsysbillid"));
        assertEquals("", bus.getJSONObject(2).getString("billsrctype"));

        JSONArray applies = rows(steps, 3);
        assertEquals("21", applies.getJSONObject(0).getString("billsrctype"));
        assertEquals("", applies.getJSONObject(1).getString("billsrctype"));

        JSONArray links = rows(steps, 4);
        // There are two link rows. In row 0, source and target bill id are both 8001, and the
        // target tenant is grp.
        assertEquals(2, links.size());
        assertEquals(8001L, links.getJSONObject(0).getLongValue("sbillid"));
        assertEquals(8001L, links.getJSONObject(0).getLongValue("tbillid"));
        assertEquals("grp", links.getJSONObject(0).getString("ttenant"));

        JSONArray records = rows(steps, 6);
        assertEquals(9001L, records.getJSONObject(0).getLongValue("srcsettlerecordid"));
        // getLongValue returns 0 for an absent or null value, so rows 1 and 2 pass whether the
        // field is 0 or missing.
        assertEquals(0L, records.getJSONObject(1).getLongValue("srcsettlerecordid"));
        assertEquals(0L, records.getJSONObject(2).getLongValue("srcsettlerecordid"));
    }

    @Test
    public void withoutUpgradeOrgIdTheHandlersRefuse() {
        // Clears the stub store so that data left by earlier scenarios does not reach the handler.
        Store.reset();
        try {
            Services.call("kd.fi.arapcommon.ct.upgrade.CtArFinBillUpgradeHandle", "execute", null);
            fail("no upgradeOrgId, no upgrade");
        } catch (KDBizException e) {
            // The message is compared exactly.
            assertEquals("upgradeOrgId is null", e.getMessage());
        }
    }
}
