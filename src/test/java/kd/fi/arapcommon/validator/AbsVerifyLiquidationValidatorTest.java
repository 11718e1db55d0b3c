/*
 * Checks the submit check of AP liquidation bills through a scenario that is run once, when the
 * class loads. Its first step is the submit of several bills, and tests look up each refused
 * bill's message by pk. The second step, a saved draft submitted on its own, is checked
 * separately.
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
 * The submit check of AP liquidation bills (through the AP module's subclass bound to ap_liquidation.submit).
 */
public class AbsVerifyLiquidationValidatorTest {

    /**
     * The scenario is static, so it runs once and all tests read the same step results.
     */
    private static final List<Object> STEPS = ScenarioTestHelper.run("liquidation-submit.json");
    private static final JSONObject SUBMIT = ScenarioTestHelper.json(STEPS.get(0)).getJSONObject("result");

    private static Map<Integer, String> errors() {
        return ScenarioTestHelper.errorsByPk(SUBMIT);
    }

    @Test
    public void clearedAmountMustLieBetweenZeroAndTheRowAmountWithItsSign() {
        // 811 breaks the rule for a positive row amount and 815 the rule for a negative one; of
        // this submit, only 814 passes.
        assertEquals("分录第1行，“清理金额”须满足：amount≥清理金额＞0，请检查。", errors().get(811));
        assertEquals("分录第1行，“清理金额”须满足条件：0＞清理金额≥“amount”，请检查。", errors().get(815));
        assertEquals(Arrays.asList(814), SUBMIT.getJSONArray("successPkIds"));
    }

    @Test
    public void aSourceRowWithASubmittedLiquidationIsRefused() {
        assertEquals("分录第1行，已存在未清项清理单，不允许提交。", errors().get(812));
    }

    @Test
    public void paymentSourcedTotalWithHistoryMustStayInTheParameterRange() {
        // The message names the upstream payment bill whose earlier liquidations are added to the
        // unsettled amount.
        assertEquals("未结算金额+上游cas_paybillPAY-9已关联未清项清理单的清理金额合计，不在清理范围内，如需继续清理，"
                + "请修改“系统参数>应付>付款”清理范围。", errors().get(813));
    }

    @Test
    public void aSavedDraftIsNotCountedInItsOwnHistory() {
        // 70 of the range 0..100 on PAY-11, counted once.
        JSONObject draft = ScenarioTestHelper.json(STEPS.get(1)).getJSONObject("result");
        assertEquals(Arrays.asList(816), draft.getJSONArray("successPkIds"));
    }
}
