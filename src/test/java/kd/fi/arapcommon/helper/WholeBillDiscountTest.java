package kd.fi.arapcommon.helper;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The whole-bill discount of the AR finance bill form (DiscountAmtHelper through the AR form plug-in): a discount
 * of 30 on rows of 100 and 200, then the discount form opened again.
 */
public class WholeBillDiscountTest {

    private static final JSONObject VIEW = ScenarioTestHelper.json(
            ScenarioTestHelper.run("whole-bill-discount.json").get(0)).getJSONObject("view");

    @Test
    public void theDiscountIsSharedByRowAmountAndTheBillRecalculated() {
        JSONObject bill = VIEW.getJSONObject("values");
        JSONArray rows = bill.getJSONArray("entry");
        assertEquals(new BigDecimal("10.00"), rows.getJSONObject(0).getBigDecimal("e_discountamount"));
        assertEquals(new BigDecimal("20.00"), rows.getJSONObject(1).getBigDecimal("e_discountamount"));
        assertEquals(new BigDecimal("90.00"), rows.getJSONObject(0).getBigDecimal("e_recamount"));
        assertEquals(new BigDecimal("270.00"), bill.getBigDecimal("recamount"));
        assertEquals(new BigDecimal("270.00"), bill.getBigDecimal("unsettleamount"));
    }

    @Test
    public void theDiscountBaseAddsBackTheRowDiscountsAlreadyGiven() {
        JSONArray shown = VIEW.getJSONArray("shown");
        assertEquals("Modal", shown.getJSONObject(0).getString("showType"));
        assertEquals(300, shown.getJSONObject(0).getJSONObject("params").getIntValue("priceTaxTotal"));
        assertEquals(300, shown.getJSONObject(1).getJSONObject("params").getIntValue("priceTaxTotal"));
    }
}
