/*
 * Runs verify-check.json. Steps 0, 1 and 4 are check views, step 2 is a successful verification,
 * and step 3 lists the verify records it produced.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class VerifyCheckPluginTest {

    private static JSONObject view(Object step) {
        return ScenarioTestHelper.json(step).getJSONObject("view");
    }

    /**
     * Appends each entryentity row's checkscope followed by '|', so all failed check items compare
     * as one string. An empty table yields "", and a row without a scope contributes "null|".
     */
    private static String scopes(JSONObject view) {
        StringBuilder text = new StringBuilder();
        for (Object row : view.getJSONObject("values").getJSONArray("entryentity")) {
            text.append(((JSONObject) row).getString("checkscope")).append('|');
        }
        return text.toString();
    }

    @Test
    public void aLinkedPairOfTheSameMasterSupplierIsVerifiedByThePurchaseInService() {
        List<Object> steps = ScenarioTestHelper.run("verify-check.json");

        JSONObject view = view(steps.get(2));
        // A successful run shows the success message and leaves no failed check items.
        assertEquals("核销成功", view.getJSONArray("messages").getJSONObject(0).getString("text"));
        assertEquals("", scopes(view));
        JSONArray records = ScenarioTestHelper.json(steps.get(3)).getJSONArray("rows");
        assertEquals(1, records.size());
        // Exactly one appurinverify record links main entry 5011 to assistant entry 8011 for
        // quantity 3.
        assertEquals("appurinverify", records.getJSONObject(0).getString("verifyrelation"));
        assertEquals(5011L, records.getJSONObject(0).getLongValue("mainentryid"));
        assertEquals(8011L, records.getJSONObject(0).getLongValue("asstentryid"));
        assertEquals(3, records.getJSONObject(0).getIntValue("verifyqty"));
    }

    @Test
    public void failedChecksAreListedAndAZeroUnverifiedQuantityStopsAtOnce() {
        List<Object> steps = ScenarioTestHelper.run("verify-check.json");

        // Step 0 lists four failures in this order: differing settlement orgs, opposite quantity
        // directions, differing gift attributes, and no link between the entries.
        assertEquals("主方单据和辅方单据的结算组织不一致，请检查。|主方和辅方单据的“数量”方向相反，请检查。|主辅方赠品属性不一致|"
                + "主方和辅方分录没有关联关系，请检查。|", scopes(view(steps.get(0))));
        JSONObject refused = view(steps.get(1));
        // Step 1 lists only the zero unverified-quantity item before the match fails.
        assertEquals("主方单据“未核销数量”为0，请检查。|", scopes(refused));
        assertEquals("匹配失败，请检查未通过检查项", refused.getJSONArray("messages").getJSONObject(0).getString("text"));
    }

    @Test
    public void anAssistantRowWithoutASourceLinkIsNotVerified() {
        JSONObject view = view(ScenarioTestHelper.run("verify-check.json").get(4));

        // Only the missing-link check fails for step 4.
        assertEquals("主方和辅方分录没有关联关系，请检查。|", scopes(view));
        assertEquals("匹配失败，请检查未通过检查项", view.getJSONArray("messages").getJSONObject(0).getString("text"));
    }
}
