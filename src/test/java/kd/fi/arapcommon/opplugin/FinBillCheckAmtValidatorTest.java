/*
 * Submits the fin-bill-check-amt scenario once, keeps the result in a static field shared by all
 * tests, and checks which bill ids pass and which message each refused bill gets.
 */
package kd.fi.arapcommon.opplugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The plan-row amounts of AP finance bills on submit, as bound.
 */
public class FinBillCheckAmtValidatorTest {

    /**
     * This is computed when the class loads, so if the scenario throws, class initialisation fails
     * and every test in the class errors.
     */
    private static final JSONObject SUBMIT = ScenarioTestHelper.json(
            ScenarioTestHelper.run("fin-bill-check-amt.json").get(0)).getJSONObject("result");

    private static Map<Integer, String> errors() {
        return ScenarioTestHelper.errorsByPk(SUBMIT);
    }

    @Test
    public void planRowsMustMatchTheDetailRowsPerSplitDimension() {
        assertEquals("按照拆分维度拆分后的“planentity”的“planpricetax”汇总与明细行“planpricetax”汇总不一致，请修改。",
                errors().get(1401));
        // Only 1406 passes, so bills 1401 to 1405 must each be refused by one of the rules checked
        // in this class.
        assertEquals(Arrays.asList(1406), SUBMIT.getJSONArray("successPkIds"));
    }

    @Test
    public void planRowsOfADimensionKeepOneSignAndTheirLocalAmountsTheSameSign() {
        assertEquals("相同拆分维度的“planentity”行不能同时存在正负分录，请检查。", errors().get(1402));
        assertEquals("“planentity”第1行“planpricetax”与“planpricetaxloc”方向不一致，请检查。", errors().get(1403));
    }

    @Test
    public void openingBillsMayNotBeAllZeroOnTheRowsTheirSettleModeSettles() {
        assertEquals("按物料行结算时，期初财务应付单明细行应付金额不允许全部为0。", errors().get(1404));
        assertEquals("按计划行结算时，期初财务应付单付款计划行应付金额不允许全部为0。", errors().get(1405));
    }
}
