/*
 * Checks the save of red self write-off bills against their source rows, using the first step of a
 * scenario run once at class load. Some bills are measured on quantity and some on amount, and
 * refusals are read by pk.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The save of red self write-off estimated bills against the source rows' un-written-off quantity or amount.
 */
public class BusWoffBillQtyExcessValidatorTest {

    private static final JSONObject SAVE = ScenarioTestHelper.json(
            ScenarioTestHelper.run("bus-woff-qty-excess.json").get(0)).getJSONObject("result");

    private static Map<Integer, String> errors() {
        return ScenarioTestHelper.errorsByPk(SAVE);
    }

    @Test
    public void quantityBasisRefusesMoreOrSameSignedQuantityAndIgnoresTheAmount() {
        assertEquals("单据（编号：BUS-1-W1）的数量超过源“暂估应收单”的未冲回数量，请修改。", errors().get(411));
        assertEquals("单据（编号：BUS-1-W5）的数量超过源“暂估应收单”的未冲回数量，请修改。", errors().get(415));
        // 412 and 414 pass, while 411 and 415 exceed the quantity.
        assertEquals(Arrays.asList(412, 414), SAVE.getJSONArray("successPkIds"));
    }

    @Test
    public void amountBasisRefusesMoreAmountAndIgnoresTheQuantity() {
        assertEquals("单据编号“BUS-1-W3”的金额超过源“暂估应收单”的未冲回金额，请修改。", errors().get(413));
        // Three refusals in all (411, 413 and 415), so no other bill in the save is refused.
        assertEquals(3, errors().size());
    }
}
