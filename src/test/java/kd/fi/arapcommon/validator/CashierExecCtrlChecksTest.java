/*
 * Checks the cashier exec-control checks across the steps of one scenario, run once at class load.
 * Step 0 is a payment submit, steps 1 and 2 are payment and receipt runs, step 3 is a receipt from
 * a finance bill, and steps 4 and 5 are cancelled payment and receipt. Each test reads one step's
 * success list and its refusal messages by pk.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The cashier exec-control checks, turned on by arap_execcontrol rows for cas_paybill and cas_recbill operations.
 */
public class CashierExecCtrlChecksTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("cashier-checks.json");

    private static JSONObject result(int i) {
        return ScenarioTestHelper.json(STEPS.get(i)).getJSONObject("result");
    }

    /** The messages of the step's refused bills, by bill id. */
    private static Map<Integer, String> errors(int i) {
        // Insertion order follows the errors array, and put keeps only the last message if a pk
        // appears twice.
        Map<Integer, String> errors = new LinkedHashMap<>();
        JSONArray array = result(i).getJSONArray("errors");
        for (int j = 0; j < array.size(); j++) {
            errors.put(array.getJSONObject(j).getIntValue("pk"), array.getJSONObject(j).getString("message"));
        }
        return errors;
    }

    @Test
    public void payBillSubmitNeedsARowRelationToTheUpstreamFinanceBill() {
        // Only 601 passes; 602 lacks the row link to its upstream finance bill.
        assertEquals(Arrays.asList(601), result(0).getJSONArray("successPkIds"));
        assertEquals("提交失败，付款单与上游财务应付单不存在明细行关联关系，请检查后重试。", errors(0).get(602));
    }

    @Test
    public void payRefusesAnEmptyBookDate() {
        assertEquals("记账日期为空，更新应收应付流水表异常，不能执行此操作。", errors(1).get(611));
        // Of bills 611 to 614, only 614 passes; the others each fail one check.
        assertEquals(Arrays.asList(614), result(1).getJSONArray("successPkIds"));
    }

    @Test
    public void payRefusesASettledRow() {
        assertEquals("付款单第1行“已结算金额”应为0，请检查。", errors(1).get(612));
    }

    @Test
    public void payInAClosedPayablePeriodIsRefusedThroughTheRowKeyedMessage() {
        assertEquals("单据编号PAY-13：付款明细第[1]行结算组织[Org One]对应的应付期间已经关账，请先在应付系统反关账，再执行操作。",
                errors(1).get(613));
    }

    @Test
    public void receiptDateIsThePayeeDateWhenCs104IsTwoElseTheBizDate() {
        // 621 and 623 are refused for closed receivable periods in two different organisations,
        // and only 622 passes.
        assertEquals(Arrays.asList(622), result(2).getJSONArray("successPkIds"));
        assertEquals("单据编号REC-21：收款明细第[1]行结算组织[Org One]对应的应收期间已经关账，请先在应收系统反关账，再执行操作。",
                errors(2).get(621));
        assertEquals("单据编号REC-23：收款明细第[1]行结算组织[Org Two]对应的应收期间已经关账，请先在应收系统反关账，再执行操作。",
                errors(2).get(623));
    }

    @Test
    public void receiptFromAFinanceBillNeedsEveryRowToSettle() {
        assertEquals(Arrays.asList(632), result(3).getJSONArray("successPkIds"));
        assertEquals("【事中监控】收款单上游为财务应收单，收款单分录的“收款类型”需全部参与结算，请修改。", errors(3).get(631));
    }

    @Test
    public void cancelIsRefusedWhenALiquidationHasAVoucher() {
        // Steps 4 and 5 are the payment and receipt cancels, each with one passing bill.
        assertEquals(Arrays.asList(642), result(4).getJSONArray("successPkIds"));
        assertEquals("付款处理关联的未清项清理单已经生成凭证，不能取消付款。", errors(4).get(641));
        assertEquals(Arrays.asList(652), result(5).getJSONArray("successPkIds"));
        assertEquals("收款处理关联的未清项清理单已经生成凭证，不能取消收款。", errors(5).get(651));
    }
}
