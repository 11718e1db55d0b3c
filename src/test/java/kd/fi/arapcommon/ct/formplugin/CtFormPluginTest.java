/*
 * Runs form and list scenarios and checks the "view" object that each step records. That object
 * holds the toolbar items set invisible, the URLs opened, the tip messages shown and the
 * operations invoked. Each test runs its scenario afresh, so the tests that reuse
 * ct-push-invoice.json share no state and read their own step indices.
 */
package kd.fi.arapcommon.ct.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * C15 and C16: the collaboration's bill forms and lists, opened in a tenant through the runner's form and list
 * steps with the plug-ins bound to them.
 */
public class CtFormPluginTest {

    /**
     * Returns the "view" object of step i, or null if the step recorded none; a null makes the
     * caller's next getter throw NullPointerException.
     */
    private static JSONObject view(List<Object> steps, int i) {
        return ScenarioTestHelper.json(steps.get(i)).getJSONObject("view");
    }

    @Test
    public void buttonsHiddenAreThoseSetForTheGroupOrTheMemberTenantAndTheFormKind() {
        List<Object> steps = ScenarioTestHelper.run("ct-hidden-ops.json");

        // JSONObject equality compares entries as maps, so key order in the literal does not
        // matter, but an extra or missing key fails. Each map lists only items set to false.
        assertEquals(JSON.parseObject("{\"bar_submit\":false,\"bar_audit\":false}"), view(steps, 0).getJSONObject("visible"));
        assertEquals(JSON.parseObject("{\"bar_unaudit\":false}"), view(steps, 1).getJSONObject("visible"));
        assertEquals(JSON.parseObject("{\"tblsubmit\":false}"), view(steps, 2).getJSONObject("visible"));
        assertEquals(JSON.parseObject("{\"tbldel\":false,\"tblunaudit\":false}"), view(steps, 3).getJSONObject("visible"));
        // No setting for the AP business bill: nothing is hidden.
        assertNull(view(steps, 4).get("visible"));
    }

    @Test
    public void pushingAnInvoiceFromASyncedBillMakesItInThePartnerTenantAndOpensIt() {
        List<Object> steps = ScenarioTestHelper.run("ct-push-invoice.json");

        JSONArray invoices = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        // Step 2 queries the invoices and expects two rows. Row 0 carries sourcebillid 3001.
        assertEquals(2, invoices.size());
        assertEquals(3001L, invoices.getJSONObject(0).getLongValue("sourcebillid"));
        // %s takes each invoice's own id, so steps 0 and 1 must open the invoices in the same
        // order that step 2's query returns them.
        String url = "http://localhost/m1?formId=bos_ctbotp_lookuptracker&billFormId=ar_invoice&billId=%s&accountId=2";
        assertEquals(String.format(url, invoices.getJSONObject(0).get("id")),
                view(steps, 0).getJSONArray("urls").getString(0));
        assertEquals(String.format(url, invoices.getJSONObject(1).get("id")),
                view(steps, 1).getJSONArray("urls").getString(0));
    }

    @Test
    public void listRefusesBillsOfTwoTenantsAndABillNotSyncedTakesTheOrdinaryPush() {
        List<Object> steps = ScenarioTestHelper.run("ct-push-invoice.json");

        JSONObject twoTenants = view(steps, 3);
        assertEquals("tip", twoTenants.getJSONArray("messages").getJSONObject(0).getString("type"));
        // A tip with no "urls" key means that nothing was opened for a selection spanning two
        // tenants.
        assertNull(twoTenants.get("urls"));
        // "invoked" is compared as serialized JSON text, so it must hold exactly the single entry
        // pushinvoice, written with no spaces.
        assertEquals("[\"pushinvoice\"]", view(steps, 4).getString("invoked"));
    }

    @Test
    public void formTellsWhenASyncedBillHasNoTenant() {
        JSONObject noTenant = view(ScenarioTestHelper.run("ct-push-invoice.json"), 5);
        assertEquals("tip", noTenant.getJSONArray("messages").getJSONObject(0).getString("type"));
        assertNull(noTenant.get("urls"));
    }

    @Test
    public void listPushesTheSyncedBillsOfAMixedSelectionAndTellsOfTheOthers() {
        JSONObject mixed = view(ScenarioTestHelper.run("ct-push-invoice.json"), 6);
        // Exactly one URL plus a tip: part of the selection was opened and the rest was reported
        // in a message.
        assertEquals(1, mixed.getJSONArray("urls").size());
        assertEquals("tip", mixed.getJSONArray("messages").getJSONObject(0).getString("type"));
    }
}
