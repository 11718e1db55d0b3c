package kd.fi.arapcommon.service.settle.callscmc;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * Settlement write-back to the sales orders' receipt plans (scenario order-write-back.json).
 */
public class OrderWriteBackTest {

    /**
     * Reads writebackamt of one plan row. A row with no value counts as zero, so a row nothing was
     * written to compares equal to BigDecimal.ZERO.
     */
    private static BigDecimal writtenBack(JSONArray orders, int order, int planRow) {
        BigDecimal amt = orders.getJSONObject(order).getJSONArray("recplanentry").getJSONObject(planRow)
                .getBigDecimal("writebackamt");
        return amt == null ? BigDecimal.ZERO : amt;
    }

    @Test
    public void theSettledChangeOfEachReceiptRowGoesToItsOrdersPlanRow() {
        // Step 1 holds the orders read back after the settlement. Orders and plan rows are picked
        // by position, so the scenario's row order matters.
        List<Object> steps = ScenarioTestHelper.run("order-write-back.json");
        JSONArray orders = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        JSONObject so1 = orders.getJSONObject(0);
        assertEquals("SO-1", so1.getString("billno"));
        // plan row 1 of SO-1 and plan row 1 of SO-2 each get their own receipt row's change
        assertEquals(0, new BigDecimal("-100").compareTo(writtenBack(orders, 0, 0)));
        assertEquals(0, new BigDecimal("-50").compareTo(writtenBack(orders, 1, 0)));
        // a receipt row not matched to its order writes nothing back
        assertEquals(0, BigDecimal.ZERO.compareTo(writtenBack(orders, 0, 1)));
    }

    @Test
    public void aReceivableRowWritesItsWholeChangeBackOnceSplitOverItsReceipts() {
        List<Object> steps = ScenarioTestHelper.run("order-write-back-receivable.json");
        JSONArray orders = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        // row 51 (100) settled against two receipts in shares of 40 and 80: 33.33 and 66.67, written to its order row
        assertEquals(0, new BigDecimal("100").compareTo(writtenBack(orders, 0, 0)));
        assertEquals(0, new BigDecimal("30").compareTo(writtenBack(orders, 1, 0)));
        // a transferred receivable is not written back
        assertEquals(0, BigDecimal.ZERO.compareTo(writtenBack(orders, 0, 1)));
    }
}
