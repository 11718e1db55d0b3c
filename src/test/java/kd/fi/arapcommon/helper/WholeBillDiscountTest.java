/*
 * Runs the whole-bill-discount scenario once for the class and reads three step views. Step 0
 * holds the discounted bill and the discount forms it showed, step 1 the tax-inclusive case, and
 * step 2 a bill drawn from an invoice. Every test only reads these shared results.
 */
package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The whole-bill discount of the AR finance bill form (DiscountAmtHelper through the AR form plug-in): a discount
 * of 30 on rows of 100 and 200, then the discount form opened again; a tax-inclusive discount on a tax-exclusive row.
 */
public class WholeBillDiscountTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("whole-bill-discount.json");

    /**
     * Static fields are set in textual order, so VIEW must stay below STEPS; swapping the two
     * lines would read a list that is still null.
     */
    private static final JSONObject VIEW = ScenarioTestHelper.json(STEPS.get(0)).getJSONObject("view");

    @Test
    public void theDiscountIsSharedByRowAmountAndTheBillRecalculated() {
        JSONObject bill = VIEW.getJSONObject("values");
        JSONArray rows = bill.getJSONArray("entry");
        // The 30 is shared by row amount: 100 of 300 gives 10.00 and 200 of 300 gives 20.00.
        // BigDecimal equals also compares scale, so 10.0 would fail.
        assertEquals(new BigDecimal("10.00"), rows.getJSONObject(0).getBigDecimal("e_discountamount"));
        assertEquals(new BigDecimal("20.00"), rows.getJSONObject(1).getBigDecimal("e_discountamount"));
        assertEquals(new BigDecimal("90.00"), rows.getJSONObject(0).getBigDecimal("e_recamount"));
        // 100 + 200 - 30 = 270.00, and the unsettled amount follows the receivable amount.
        assertEquals(new BigDecimal("270.00"), bill.getBigDecimal("recamount"));
        assertEquals(new BigDecimal("270.00"), bill.getBigDecimal("unsettleamount"));
    }

    @Test
    public void theDiscountBaseAddsBackTheRowDiscountsAlreadyGiven() {
        JSONArray shown = VIEW.getJSONArray("shown");
        assertEquals("Modal", shown.getJSONObject(0).getString("showType"));
        // Both showings carry 300, the base before any row discount, so the second opening adds
        // back the 30 already given.
        assertEquals(300, shown.getJSONObject(0).getJSONObject("params").getIntValue("priceTaxTotal"));
        assertEquals(300, shown.getJSONObject(1).getJSONObject("params").getIntValue("priceTaxTotal"));
    }

    @Test
    public void aTaxExclusiveRowLosesTheDiscountLessItsTax() {
        // 2 x 100.00 at 13% less 22.60 with tax: 180.00 + 23.40
        assertEquals(new BigDecimal("203.40"),
                ScenarioTestHelper.json(STEPS.get(1)).getJSONObject("view").getJSONObject("values").getBigDecimal("recamount"));
    }

    @Test
    public void aBillFromAnInvoiceHasNothingLeftToInvoiceOnTheHeaderEither() {
        JSONObject bill = ScenarioTestHelper.json(STEPS.get(2)).getJSONObject("view").getJSONObject("values");
        assertEquals(0, BigDecimal.ZERO.compareTo(bill.getJSONArray("entry").getJSONObject(0).getBigDecimal("e_uninvoicedamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(bill.getBigDecimal("uninvoicedamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(bill.getBigDecimal("uninvoicedlocalamt")));
    }
}
