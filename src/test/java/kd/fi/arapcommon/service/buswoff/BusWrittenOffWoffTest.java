/*
 * Runs the bus-woff-unaudit scenario once and checks the estimated bills after each unaudit.
 * Even-numbered steps are unaudit results and odd-numbered steps list the stored bills. Each test
 * reads only its own step indices, so the tests do not depend on the order JUnit runs them in.
 */
package kd.fi.arapcommon.service.buswoff;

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
 * Unaudit of written-off finance bills through the AP and AR unaudit operations: the quantity and amounts they gave
 * back are taken again from the estimated rows they pair with by their write-off mode (billsrctype).
 */
public class BusWrittenOffWoffTest {

    /**
     * Runs when the class is loaded and is shared by every test. Each step is computed once,
     * before any test reads it.
     */
    private static final List<Object> STEPS = ScenarioTestHelper.run("bus-woff-unaudit.json");

    private static JSONObject step(int i) {
        return ScenarioTestHelper.json(STEPS.get(i));
    }

    /**
     * Compares by value and ignores scale, so an expected 200 matches a stored 200.00.
     */
    private static void assertAmount(int expected, JSONObject row, String field) {
        assertEquals(0, BigDecimal.valueOf(expected).compareTo(row.getBigDecimal(field)));
    }

    @Test
    public void unauditOfAWrittenOffPayableReOccupiesTheLinkedEstimatedRow() {
        assertTrue(step(0).getJSONObject("result").getBooleanValue("success"));
        // Step 1 lists the estimated payable; its first detail row is the one paired with the
        // unaudited bill.
        JSONObject bus = step(1).getJSONArray("rows").getJSONObject(0);
        JSONObject row = bus.getJSONArray("entry").getJSONObject(0);
        assertAmount(0, row, "e_unwoffqty");
        assertAmount(0, row, "e_unwoffamt");
        assertAmount(0, row, "e_unwoffnotaxamt");
        // The header unwoffamt is checked together with the row fields, so it must drop to zero
        // along with them.
        assertAmount(0, bus, "unwoffamt");
    }

    @Test
    public void withNotEnoughLeftTheUnauditIsRefused() {
        // Step 2 is an unaudit whose paired estimated row has less left than the bill would take
        // back.
        JSONObject result = step(2).getJSONObject("result");
        assertFalse(result.getBooleanValue("success"));
        assertEquals("反审核会重新占用暂估应付单“BUSAP-1”的“未冲回数量”与“未冲回金额”，额度不足，反审核失败。",
                result.getString("message"));
        JSONArray fins = step(3).getJSONArray("rows");
        // The second finance bill keeps billstatus C, which shows the refused unaudit left it as
        // it was.
        assertEquals("C", fins.getJSONObject(1).getString("billstatus"));
    }

    @Test
    public void theReceivableTakesFromThePairedRowsInTurnAndABlueBillTakesNothing() {
        assertTrue(step(4).getJSONObject("result").getBooleanValue("success"));
        JSONObject bus = step(5).getJSONArray("rows").getJSONObject(0);
        JSONObject first = bus.getJSONArray("entry").getJSONObject(0);
        JSONObject second = bus.getJSONArray("entry").getJSONObject(1);
        // The first paired row is used up to zero before anything is taken from the second row.
        assertAmount(0, first, "e_unwoffqty");
        assertAmount(0, first, "e_unwoffamt");
        // What is left on the second row is 2 in quantity, 200 in amount and 180 in local amount
        // without tax. The header sum of 200 equals this row, because the first row is zero.
        assertAmount(2, second, "e_unwoffqty");
        assertAmount(200, second, "e_unwoffamt");
        assertAmount(180, second, "e_unwoffnotaxlocamt");
        assertAmount(200, bus, "unwoffamt");
        // The other estimated bill in step 5 keeps its quantity at zero, so the blue bill takes
        // nothing from it.
        assertAmount(0, step(5).getJSONArray("rows").getJSONObject(1).getJSONArray("entry").getJSONObject(0), "e_unwoffqty");
    }
}
