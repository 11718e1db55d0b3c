/*
 * Runs approver-column.json and checks the list view. The approver column is inserted between
 * billno and creator.name. Rows without an approver, and every row in step 1, where the bill has
 * no enabled workflow, leave the column null.
 */
package kd.fi.arapcommon.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

public class ApproverSettingListTest {

    private static JSONObject view(Object step) {
        return ScenarioTestHelper.json(step).getJSONObject("view");
    }

    @Test
    public void approverColumnStandsBeforeTheCreatorAndShowsNodeAndUpToThreeParticipants() {
        JSONObject view = view(ScenarioTestHelper.run("approver-column.json").get(0));

        assertEquals("[\"billno\",\"approver\",\"creator.name\"]", view.getJSONArray("columns").toJSONString());
        JSONArray rows = view.getJSONArray("rows");
        // The text is node, slash, then participants. The first row lists three names followed by
        // "...", the second a single name, and the third has no value.
        assertEquals("N1/A,B,C...", rows.getJSONObject(0).getString("approver"));
        assertEquals("N2/E", rows.getJSONObject(1).getString("approver"));
        assertNull(rows.getJSONObject(2).getString("approver"));
    }

    @Test
    public void withoutAnEnabledWorkflowForTheBillTheColumnStaysEmpty() {
        List<Object> steps = ScenarioTestHelper.run("approver-column.json");

        assertNull(view(steps.get(1)).getJSONArray("rows").getJSONObject(0).getString("approver"));
    }
}
