package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The unverify of AR verification records whose receivable has an automatic adjustment downstream: V-1's bill AR-81
 * has an open adjustment ADJ-91, V-2's bill AR-82 only a written-off one, V-3's bill AR-83 (organisation 1) one in
 * organisation 2.
 */
public class ArOriginalUnVerifyValidatorTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("unverify-adjusted-finar.json");

    /**
     * Step 0 unverifies V-1 and V-2; step 1 unverifies V-3.
     */
    private static JSONObject result(int step) {
        return ScenarioTestHelper.json(STEPS.get(step)).getJSONObject("result");
    }

    @Test
    public void aBillWithAnOpenAutomaticAdjustmentCannotBeUnverifiedButAWrittenOffOneDoesNotCount() {
        JSONObject unverify = result(0);
        // Only 602 (V-2, adjustment written off) passes. 601 (V-1, open ADJ-91) gets exactly one
        // error, which lists both allowed conditions.
        assertEquals(Collections.singletonList(602), unverify.getJSONArray("successPkIds"));
        assertEquals(1, unverify.getJSONArray("errors").size());
        assertEquals(601, unverify.getJSONArray("errors").getJSONObject(0).getIntValue("pk"));
        assertEquals("财务应收单“AR-81”不满足以下条件，不允许反核销。请先删除或冲销自动调差生成的调整单后重试。\n"
                + "1.财务应收单下游不存在自动调差生成的财务应收调整单。\n"
                + "2.财务应收单下游存在自动调差生成的财务应收调整单并且调整单已冲销。",
                unverify.getJSONArray("errors").getJSONObject(0).getString("message"));
    }

    @Test
    public void anAdjustmentOfAnotherOrganisationDoesNotCount() {
        JSONObject unverify = result(1);
        // 603 passes: an adjustment in organisation 2 is not counted for AR-83 of organisation 1.
        assertEquals(Collections.singletonList(603), unverify.getJSONArray("successPkIds"));
        assertTrue(unverify.getJSONArray("errors").isEmpty());
    }
}
