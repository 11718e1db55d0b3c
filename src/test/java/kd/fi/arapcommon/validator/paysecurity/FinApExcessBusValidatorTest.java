/*
 * Runs the "fin-ap-excess-bus.json" scenario through ScenarioTestHelper and checks the submit
 * result. It checks which bill ids succeed and the error message recorded for each refused bill
 * id. All tests read the same parsed result.
 */
package kd.fi.arapcommon.validator.paysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The submit of AP finance bills made from AP estimated bills, as bound, with the exec-control switches on.
 */
public class FinApExcessBusValidatorTest {

    /**
     * Built once when the class loads, from the "result" object of the scenario's first run, and
     * shared by every test, so the tests only read it.
     */
    private static final JSONObject SUBMIT = ScenarioTestHelper.json(
            ScenarioTestHelper.run("fin-ap-excess-bus.json").get(0)).getJSONObject("result");

    /**
     * Rebuilds the map from bill primary key to error text on each call.
     */
    private static Map<Integer, String> errors() {
        return ScenarioTestHelper.errorsByPk(SUBMIT);
    }

    @Test
    public void cumulativeQuantityWithStoredBillsMayExceedTheSourceOnlyByTheTolerance() {
        // Bill 1613 must be the only success.
        assertEquals(Arrays.asList(1613), SUBMIT.getJSONArray("successPkIds"));
        // Only the start of each message is compared, so the text after it is not checked. Each
        // prefix must still match exactly as written, including its punctuation.
        assertTrue(errors().get(1617).startsWith("单据编号AP-17：监测到超额确认财务应付单。明细第1行，按暂估应付单“BUS-1”查询的"
                + "财务应付单及手工冲回的暂估应付冲回单“数量”累计值"));
        assertTrue(errors().get(1612).startsWith("单据编号“AP-12”监测到超额确认财务应付单。明细第1行，按暂估应付单“BUS-1”查询的"
                + "财务应付单及手工冲回的暂估应付冲回单的“金额”累计值"));
    }

    @Test
    public void aHigherPriceThanTheSourceIsRefused() {
        assertTrue(errors().get(1614).startsWith("单据编号AP-14：监测到超额确认财务应付单。明细第1行，按暂估应付单“BUS-1”查询的"
                + "财务应付单“单价”"));
    }

    @Test
    public void rowsMustKeepTheSourceDirectionAndItsPayPropertyBasis() {
        // These two messages are compared in full, not by prefix.
        assertEquals("单据编号“AP-15”：存在与上游暂估应付单“数量”方向不一致的明细行（第1行），请修改。", errors().get(1615));
        assertEquals("单据编号“AP-16”：款项性质的“是否金额基准”需与上游暂估应付单一致，请修改。", errors().get(1616));
    }
}
