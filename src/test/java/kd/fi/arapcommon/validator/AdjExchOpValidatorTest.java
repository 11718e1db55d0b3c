/*
 * Checks the exchange-rate adjustment operation through a scenario that is run once at class load.
 * The first step's result holds records 1101 to 1104, each refused for a different reason or
 * passed. The second step is a separate run for an organisation still in initialisation.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The exchange-rate adjustment operation of ap_adjustexch records, as bound.
 */
public class AdjExchOpValidatorTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("adjust-exchange.json");
    /**
     * Only the first step's result is kept here; the last test reads step 1 itself.
     */
    private static final JSONObject RESULT = ScenarioTestHelper.json(STEPS.get(0)).getJSONObject("result");

    private static Map<Integer, String> errors() {
        return ScenarioTestHelper.errorsByPk(RESULT);
    }

    @Test
    public void anAdjustedRecordIsRefusedAndTheNextClosedPeriodPasses() {
        assertEquals("组织：Org One，期间：2026-01，只有未调汇的组织才可以进行调汇，请取消调汇后重试。", errors().get(1101));
        // 1102 is the only success of the first step.
        assertEquals(Arrays.asList(1102), RESULT.getJSONArray("successPkIds"));
    }

    @Test
    public void anOrgWithoutTheParameterDoesNotTakePart() {
        assertEquals("组织：Org Two，期间：2026-02，该组织不参与调汇，请修改后重试。", errors().get(1103));
    }

    @Test
    public void anUnclosedPeriodAfterAnUnadjustedOneGetsBothReasonsInOneMessage() {
        // Both reasons arrive joined in a single message, not as two errors.
        assertEquals("组织：Org One，期间：2026-03，未关账到调汇期间的结束日期，不允许调汇。"
                + "选中组织调汇期间的上一期状态为“已调汇”时，才允许对当前期间调汇，请检查后重试。", errors().get(1104));
    }

    @Test
    public void anOrgStillInInitialisationIsToldSo() {
        JSONObject result = ScenarioTestHelper.json(STEPS.get(1)).getJSONObject("result");
        assertEquals("组织：Org Three，期间：2026-02，未结束初始化不允许调汇。", ScenarioTestHelper.errorsByPk(result).get(1105));
    }
}
