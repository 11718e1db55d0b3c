/*
 * Checks the save of GL import mappings for AP opening bills. The scenario runs once at class
 * load: step 0 is a save where most bills fail, step 1 saves bill 1807, and step 2 queries the
 * stored rows. Step 0's errors are grouped by pk, keeping every message a bill gets.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The save of GL import mappings of AP opening bills, as bound.
 */
public class GlImportValidatorTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("gl-import.json");

    private static JSONObject step(int i) {
        return ScenarioTestHelper.json(STEPS.get(i));
    }

    /**
     * A bill can fail more than one check, so messages are collected per pk in the order they are
     * reported, as with 1804's two.
     */
    private static Map<Integer, List<String>> errors() {
        Map<Integer, List<String>> errors = new HashMap<>();
        JSONArray array = step(0).getJSONObject("result").getJSONArray("errors");
        for (int i = 0; i < array.size(); i++) {
            errors.computeIfAbsent(array.getJSONObject(i).getIntValue("pk"), k -> new ArrayList<>())
                    .add(array.getJSONObject(i).getString("message"));
        }
        return errors;
    }

    @Test
    public void orgMustBeGivenAndItsInitOpen() {
        // 1801 is the only bill of step 0 that passes.
        assertEquals(Arrays.asList(1801), step(0).getJSONObject("result").getJSONArray("successPkIds"));
        assertEquals(Arrays.asList("“结算组织”为空，请维护。"), errors().get(1803));
        // 1803 has no organisation, and 1802's organisation has already finished initialisation.
        assertEquals(Arrays.asList("结算组织：Org Two 已经初始化完成，不能导入期初单据。"), errors().get(1802));
    }

    @Test
    public void theMainBookMustHaveEndedInitAndCoverTheStartPeriod() {
        assertEquals(Arrays.asList("结算组织：Org Three 总账没有结束初始化。"), errors().get(1805));
        assertEquals(Arrays.asList("结算组织：Org Four Payables启用期间不在对应会计主账簿的启用期间与当前期间范围内，无法导入。"),
                errors().get(1806));
    }

    @Test
    public void eachMappedBillNeedsTheAddPermissionAndANumberRule() {
        // The permission message comes before the number-rule message, so the list comparison also
        // checks their order.
        assertEquals(Arrays.asList("“映射信息”第1行，组织：Org One，没有[ap_busbill]的新增权限。",
                "ap_busbill无对应编码规则，请先设置编码规则再导入。"), errors().get(1804));
    }

    @Test
    public void theOptionOrgFillsAnEmptyOrgAndIsSaved() {
        assertEquals(Arrays.asList(1807), step(1).getJSONObject("result").getJSONArray("successPkIds"));
        // Step 2 returns the stored rows; the second row (index 1) is the one whose empty
        // organisation was filled with id 1.
        JSONArray rows = step(2).getJSONArray("rows");
        assertEquals(1, rows.getJSONObject(1).getJSONObject("useorg").getIntValue("id"));
    }
}
