package kd.fi.arapcommon.service.settleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The settle console's right panel on the AR console form (scenario settle-console.json): one receivable and one
 * receipt of customer C1 are listed and chosen, then settled. Opened under the app that checks the licence, the
 * settlement is refused for want of a licence; opened under the AR app, it settles them.
 */
public class SettleConsoleTest {

    @Test
    public void licenceRefusesUnderTheCheckingAppAndTheChosenRowsSettleOtherwise() {
        // Step 0 is the view opened under the licence-checking app, step 1 the view under the AR
        // app, and step 2 the saved settlement records. Step 3 belongs to the next test.
        List<Object> steps = ScenarioTestHelper.run("settle-console.json");

        JSONObject refused = ScenarioTestHelper.json(steps.get(0)).getJSONObject("view");
        assertEquals("error", refused.getJSONArray("messages").getJSONObject(0).getString("type"));
        assertTrue(refused.getJSONArray("messages").getJSONObject(0).getString("text").startsWith("没有许可"));
        // The refusal leaves the chosen receivable listed, and the summary still totals the chosen
        // 100.00.
        assertEquals("AR-101", refused.getJSONObject("values").getJSONArray("mainbill").getJSONObject(0).getString("billno"));
        assertEquals("本次结算金额合计：¥100.00。", refused.getJSONObject("texts").getString("summary_asst"));

        JSONObject settled = ScenarioTestHelper.json(steps.get(1)).getJSONObject("view");
        assertEquals("本次结算完成，共生成1条结算记录。", settled.getJSONArray("messages").getJSONObject(0).getString("text"));
        // the grids are filled again: AR-101 is settled, AR-102 of the other customer is left
        assertEquals("AR-102", settled.getJSONObject("values").getJSONArray("mainbill").getJSONObject(0).getString("billno"));
        // The caption carries the number of records made, 1.
        assertEquals("应收收款结算(1)", settled.getJSONObject("texts").getString("recsettle"));

        JSONArray records = ScenarioTestHelper.json(steps.get(2)).getJSONArray("rows");
        assertEquals(1, records.size());
        // The record's main bill is receivable 101, and its entry row points at receipt 201.
        assertEquals(101L, records.getJSONObject(0).getLongValue("mainbillid"));
        assertEquals(201L, records.getJSONObject(0).getJSONArray("entry").getJSONObject(0).getLongValue("billid"));
    }

    @Test
    public void anAmountOverTheOpenOneIsUndoneAndUnequalTotalsSettleTheSmallerOnceConfirmed() {
        // In step 3 the edit to 150 is undone with a message. The settlement then waits on the
        // operationConfirm callback before settling the smaller total.
        JSONObject view = ScenarioTestHelper.json(ScenarioTestHelper.run("settle-console.json").get(3)).getJSONObject("view");

        JSONArray messages = view.getJSONArray("messages");
        assertEquals("输入的本次结算金额不能超过允许结算金额。", messages.getJSONObject(0).getString("text"));
        JSONObject confirm = view.getJSONArray("shown").getJSONObject(0);
        assertEquals("operationConfirm", confirm.getString("callback"));
        assertEquals("本次结算完成，共生成1条结算记录。", messages.getJSONObject(1).getString("text"));
        // AR-102 (100, edited to 150 and put back) against REC-202 (60): 60 settled, 40 left open
        JSONObject left = view.getJSONObject("values").getJSONArray("mainbill").getJSONObject(0);
        assertEquals("AR-102", left.getString("billno"));
        // 100 less the 60 of REC-202 leaves 40 open. The receipt is used up, so the asstbill grid
        // is empty.
        assertEquals(0, left.getBigDecimal("enableamt").compareTo(new java.math.BigDecimal(40)));
        assertEquals(0, view.getJSONObject("values").getJSONArray("asstbill").size());
    }
}
