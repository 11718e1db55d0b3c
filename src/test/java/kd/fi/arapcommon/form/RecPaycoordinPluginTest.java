/*
 * Pushes bills through recpay-coordination.json and reads trgBills from each step's result. Step 0
 * turns AR bills into payables, and step 1 turns a payable into a receivable.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * AR to AP coordination by the conversion rule 595323465825798144 (scenario recpay-coordination.json).
 */
public class RecPaycoordinPluginTest {

    /**
     * Reruns the whole scenario on each call and returns step 0's target bills.
     */
    private static JSONArray pushed() {
        return ScenarioTestHelper.json(ScenarioTestHelper.run("recpay-coordination.json").get(0))
                .getJSONObject("result").getJSONArray("trgBills");
    }

    /**
     * Reads "id" from a nested object; a missing field throws NullPointerException.
     */
    private static long id(JSONObject bill, String field) {
        return bill.getJSONObject(field).getLongValue("id");
    }

    @Test
    public void thePayableIsFilledForTheOrgTheCustomerStandsForWithTheSupplierOfTheSourceOrg() {
        JSONObject ap = pushed().getJSONObject(0);

        // The first payable must have org, payment org and purchase org all set to 2, supplier 91
        // with its name, and payment currency 1. It must also carry the payee bank details,
        // invoice business type 311, tax deduction, and core bill SO-1 with seq 2.
        assertTrue(ap.getBooleanValue("relationpay"));
        assertEquals(2L, id(ap, "org"));
        assertEquals(2L, id(ap, "payorg"));
        assertEquals(2L, id(ap, "purorg"));
        assertEquals("bd_supplier", ap.getString("asstacttype"));
        assertEquals(91L, id(ap, "asstact"));
        assertEquals("O1 Co", ap.getString("asstactname"));
        assertEquals(1L, id(ap, "paymentcurrency"));
        assertEquals("6222-01", ap.getString("payeebanknum"));
        assertEquals(401L, id(ap, "bebank"));
        assertEquals(311L, id(ap, "invoicebiztype"));
        assertTrue(ap.getBooleanValue("istaxdeduction"));
        JSONObject row = ap.getJSONArray("detailentry").getJSONObject(0);
        assertEquals("SO-1", row.getString("corebillno"));
        assertEquals(2, row.getIntValue("corebillentryseq"));
        // The rate of 1 is compared with compareTo, so its scale does not matter.
        assertEquals(0, BigDecimal.ONE.compareTo(ap.getBigDecimal("exchangerate")));
    }

    @Test
    public void theRateIsClearedWhenTheSourceBaseCurrencyIsNotTheTargetOrgs() {
        JSONObject ap = pushed().getJSONObject(1);

        // The second payable comes from source bill 72 with payment currency 2, and its rate must
        // be zero.
        assertEquals(72L, ap.getLongValue("sourcebillid"));
        assertEquals(2L, id(ap, "paymentcurrency"));
        assertEquals("SO-9", ap.getJSONArray("detailentry").getJSONObject(0).getString("corebillno"));
        assertEquals(0, BigDecimal.ZERO.compareTo(ap.getBigDecimal("exchangerate")));
    }

    @Test
    public void theReceivableOfAPayableTakesTheCustomerMadeByItsOrgAndKeepsTheCoreBill() {
        JSONObject ar = ScenarioTestHelper.json(ScenarioTestHelper.run("recpay-coordination.json").get(1))
                .getJSONObject("result").getJSONArray("trgBills").getJSONObject(0);

        // The receivable takes customer 62 and keeps core bill id 7 on its entry.
        assertEquals(62L, id(ar, "asstact"));
        assertEquals(7L, ar.getJSONArray("entry").getJSONObject(0).getLongValue("corebillid"));
    }
}
