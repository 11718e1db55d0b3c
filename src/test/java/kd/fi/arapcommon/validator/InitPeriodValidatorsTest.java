/*
 * Checks the ap_init anti-init check and the opening-bill audit and unaudit checks of
 * ar_finarbill, one scenario step each. The scenario is run once at class load, and assertRefused
 * expects each step to refuse exactly one bill.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The anti-init check of ap_init and the opening-bill audit/unaudit check of ar_finarbill, as bound.
 */
public class InitPeriodValidatorsTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("init-period-validators.json");

    private static JSONObject result(int i) {
        return ScenarioTestHelper.json(STEPS.get(i)).getJSONObject("result");
    }

    /**
     * Fails if the step refused more or fewer than one bill, then checks that bill's pk, level and
     * message.
     */
    private static void assertRefused(JSONObject result, int pk, String level, String message) {
        JSONArray errors = result.getJSONArray("errors");
        assertEquals(1, errors.size());
        assertEquals(pk, errors.getJSONObject(0).getIntValue("pk"));
        assertEquals(level, errors.getJSONObject(0).getString("level"));
        assertEquals(message, errors.getJSONObject(0).getString("message"));
    }

    @Test
    public void antiInitRefusesAnUnfinishedInit() {
        assertEquals(Arrays.asList(202), result(0).getJSONArray("successPkIds"));
        // The anti-init refusal has level Error, and both opening-bill refusals below have
        // FatalError.
        assertRefused(result(0), 201, "Error", "结算组织“Org One”未结束初始化，不能反初始化。");
    }

    @Test
    public void auditOfAnOpeningBillIsRefusedWithTheFinishedInitMessage() {
        assertEquals(Arrays.asList(302), result(1).getJSONArray("successPkIds"));
        assertRefused(result(1), 301, "FatalError", "结算组织“Org One”：已结束初始化，期初单据已自动审核。");
    }

    @Test
    public void unauditOfAnOpeningBillOfAnUnfinishedInitNamesTheFinanceBillCauses() {
        // No bill passes this step; 303 is its only bill to be refused.
        assertEquals(0, result(2).getJSONArray("successPkIds").size());
        assertRefused(result(2), 303, "FatalError", "反初始化会自动反审核期初单据，若单据状态仍为已审核请检查：1.存在下游单据；2.单据已生成凭证；"
                + "3.单据已关联生成核销记录；4.单据已关联生成结算记录。请检查无误后再次尝试反初始化。");
    }
}
