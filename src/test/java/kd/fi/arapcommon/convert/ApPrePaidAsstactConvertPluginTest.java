/*
 * Checks the partner and receiving org that the conversion plug-in sets on AR "other" finance
 * bills pushed from AP paid bills. targets runs prepaid-asstact-convert.json and indexes the
 * pushed bills of its first step by bill number, so each test looks up the cases it covers. Each
 * call reruns the scenario on a reset store, so the tests do not share state.
 */
package kd.fi.arapcommon.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The partner of AR "other" finance bills pushed from AP paid bills by the rule bound with the conversion plug-in.
 */
public class ApPrePaidAsstactConvertPluginTest {

    /** The pushed targets by their bill number (copied from the paid bill). */
    private static Map<String, JSONObject> targets() {
        JSONArray bills = ScenarioTestHelper.json(ScenarioTestHelper.run("prepaid-asstact-convert.json").get(0))
                .getJSONObject("result").getJSONArray("trgBills");
        // Bill numbers must be distinct in the scenario, since a duplicate would keep only the
        // last pushed bill under that number.
        Map<String, JSONObject> byNo = new HashMap<>();
        for (int i = 0; i < bills.size(); i++) {
            byNo.put(bills.getJSONObject(i).getString("billno"), bills.getJSONObject(i));
        }
        return byNo;
    }

    @Test
    public void partnerComesFromTheSourceBillsOwnSourceBill() {
        // PAID-1's partner is supplier 7, taken from the bill its paid bill came from.
        JSONObject bill = targets().get("PAID-1");
        assertEquals("bd_supplier", bill.getString("asstacttype"));
        assertEquals(7L, bill.getJSONObject("asstact").getLongValue("id"));
    }

    @Test
    public void aSalesSourceGivesItsSettlementCustomer() {
        Map<String, JSONObject> targets = targets();
        // Each of the three sales sources gives its own settlement customer.
        assertEquals(81L, targets.get("PAID-4").getJSONObject("asstact").getLongValue("id"));
        assertEquals(82L, targets.get("PAID-5").getJSONObject("asstact").getLongValue("id"));
        assertEquals(83L, targets.get("PAID-6").getJSONObject("asstact").getLongValue("id"));
    }

    @Test
    public void withoutASourceFieldThePartnerIsFoundUpTheLinks() {
        Map<String, JSONObject> targets = targets();
        // PAID-2 has no source field and its partner is found through the links; for PAID-3 none
        // is found, so the field is absent and get answers null.
        assertEquals(8L, targets.get("PAID-2").getJSONObject("asstact").getLongValue("id"));
        assertNull(targets.get("PAID-3").get("asstact"));
    }

    @Test
    public void receivingOrgIsTheOrgOnlyWhenItIsAFundOrg() {
        Map<String, JSONObject> targets = targets();
        // PAID-1's org is a fund org and becomes the receiving org; PAID-3's is not, so recorg is
        // left empty.
        assertEquals(1L, targets.get("PAID-1").getJSONObject("recorg").getLongValue("id"));
        assertNull(targets.get("PAID-3").get("recorg"));
    }

    @Test
    public void aBusinessOtherTypeTargetAlsoFindsThePartnerUpTheLinks() {
        // A second scenario whose target is a business "other" bill; the partner is found through
        // the links in the same way.
        JSONObject bill = ScenarioTestHelper.json(ScenarioTestHelper.run("prepaid-asstact-convert-busbill.json").get(0))
                .getJSONObject("result").getJSONArray("trgBills").getJSONObject(0);
        assertEquals(8L, bill.getJSONObject("asstact").getLongValue("id"));
    }
}
