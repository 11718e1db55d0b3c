/*
 * Runs ct-ap-consistency.json once and reads each step's "result": successPkIds is a JSON array,
 * and errors is a list of objects with pk and message. error() asserts that a step has exactly one
 * error, on the given bill, and returns its message, so one call checks the count, the pk and the
 * text. Messages are compared exactly, trailing newlines included.
 */
package kd.fi.arapcommon.ct.validator;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The AP consistency validators, each with a bill that matches its partner copy and one that differs
 * (scenario ct-ap-consistency.json).
 */
public class CtApConsistencyTest {

    /**
     * Written once by run() and then only read.
     */
    private static List<Object> steps;

    @BeforeClass
    public static void run() {
        steps = ScenarioTestHelper.run("ct-ap-consistency.json");
    }

    /**
     * Returns the "result" object of the step.
     */
    private static JSONObject result(int step) {
        return ScenarioTestHelper.json(steps.get(step)).getJSONObject("result");
    }

    /** The step's only error, checked to be on the given bill. */
    private static String error(int step, long pk) {
        JSONArray errors = result(step).getJSONArray("errors");
        assertEquals(1, errors.size());
        assertEquals(pk, errors.getJSONObject(0).getLongValue("pk"));
        return errors.getJSONObject(0).getString("message");
    }

    @Test
    public void groupAuditOfACopyComparesItWithTheMemberBill() {
        // successPkIds is compared as serialized text, so "[7001]" must match in both content and
        // formatting.
        assertEquals("[7001]", result(0).getString("successPkIds"));
        // This group-side message ends with a newline, unlike the member-side message in the next
        // test.
        assertEquals("单据一致性检查：ap_finapbill（编号：AP-2）的“未结算金额”与租户“m1”单据的“未结算金额”不一致，请检查。\n",
                error(1, 7002));
    }

    @Test
    public void groupAuditOfTwoDifferingCopiesRefusesBoth() {
        // Both bills are refused: two errors and an empty success list.
        JSONArray errors = result(8).getJSONArray("errors");
        assertEquals(2, errors.size());
        assertEquals(0, result(8).getJSONArray("successPkIds").size());
    }

    @Test
    public void memberTransferAndPayApplyCompareTheirSourceWithTheGroupCopy() {
        String message = "上游单据一致性检查：ap_finapbill（编号：AP-2）的“单据状态”与租户“grp”的“单据状态”不一致，请检查。";
        assertEquals("[1003]", result(2).getString("successPkIds"));
        assertEquals(message, error(2, 1004));
        assertEquals("[1101]", result(3).getString("successPkIds"));
        assertEquals(message, error(3, 1102));
        // Step 7 may report more than one error; only the first message is checked.
        assertEquals(message, result(7).getJSONArray("errors").getJSONObject(0).getString("message"));
    }

    @Test
    public void groupPayApplyFromASyncedFinBillAndSettleModelTwoAreRefused() {
        // The pk is taken from the step's own first error and then handed to error(), so this call
        // checks the count and returns the message but does not pin which bill failed.
        assertEquals("跨租户同步生成的财务应付单在当前租户不允许下推付款申请单。", error(4, result(4)
                .getJSONArray("errors").getJSONObject(0).getLongValue("pk")));
        // Step 5 succeeds on one bill, and its first error carries the settle-model message.
        assertEquals(1, result(5).getJSONArray("successPkIds").size());
        assertEquals("结算模型校验失败：请选择“按物料行结算”。", result(5).getJSONArray("errors").getJSONObject(0).getString("message"));
    }

    @Test
    public void apFinishInitFromTheGroupIsRefusedWhileAMemberBusBillDiffers() {
        // Read from the message field of the result, not from its errors list.
        assertEquals("上游单据一致性检查：\nap_busbill（编号：BA-1）的“未冲回应付金额”与租户“grp”内的“未冲回应付金额”不一致，请检查。\n",
                result(6).getString("message"));
    }
}
