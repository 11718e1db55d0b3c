/*
 * Checks the API that answers invoice lines grouped by source bill number: data maps each bill
 * number to an array of its lines. The first test queries the scenario's own bills, the second
 * runs the query for a partner tenant against that tenant's bills.
 */
package kd.fi.arapcommon.ct.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class CtQueryInvoiceEntryApiControllerTest {

    @Test
    public void answersInvoiceLinesPerSourceBillAndLeavesOutBillsWithoutLines() {
        JSONObject result = ScenarioTestHelper.json(ScenarioTestHelper.run("invoice-by-billno.json").get(0))
                .getJSONObject("result");

        assertTrue(result.getBooleanValue("status"));
        JSONObject data = result.getJSONObject("data");
        // Only two keys: a bill without invoice lines is left out rather than given an empty
        // array.
        assertEquals(2, data.size());
        JSONArray po1 = data.getJSONArray("PO-1");
        assertEquals(2, po1.size());
        assertEquals("0001", po1.getJSONObject(0).getString("invoiceNo"));
        // Compared with compareTo so the scale of the returned tax does not matter.
        assertEquals(0, new BigDecimal("13").compareTo(po1.getJSONObject(0).getBigDecimal("tax")));
        assertTrue(po1.getJSONObject(0).getBooleanValue("taxdeDuction"));
        assertEquals("0002", po1.getJSONObject(1).getString("invoiceNo"));
        // PO-2 has two payable bills; the lines of both are answered.
        assertEquals(2, data.getJSONArray("PO-2").size());
        JSONObject po2 = data.getJSONArray("PO-2").getJSONObject(0);
        assertEquals(7L, po2.getLongValue("invoiceTypeId"));
        assertEquals(0, new BigDecimal("50").compareTo(po2.getBigDecimal("amount")));
    }

    @Test
    public void answersAPartnerTenantFromItsOwnBills() {
        JSONObject result = ScenarioTestHelper.json(ScenarioTestHelper.run("ct-query-invoice.json").get(0))
                .getJSONObject("result");

        assertTrue(result.getBooleanValue("status"));
        // The partner tenant gets the single line of its own bill PO-9.
        JSONArray lines = result.getJSONObject("data").getJSONArray("PO-9");
        assertEquals(1, lines.size());
        assertEquals("G-0001", lines.getJSONObject(0).getString("invoiceNo"));
    }
}
