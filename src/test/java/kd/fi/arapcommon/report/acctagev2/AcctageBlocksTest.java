package kd.fi.arapcommon.report.acctagev2;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The aging blocks of receivable financial bills and paid bills on 2026-02-20 (scenario acctage-blocks.json).
 */
public class AcctageBlocksTest {

    private static JSONArray rows(Object step) {
        return ScenarioTestHelper.json(step).getJSONArray("rows");
    }

    /**
     * Amounts are compared with compareTo, so "100" and "100.00" are equal. The bill number labels
     * each failure.
     */
    private static void assertRow(JSONObject row, String billno, String amount, String localAmount, String group) {
        assertEquals(billno, row.getString("billno"));
        assertEquals(billno, 0, new BigDecimal(amount).compareTo(row.getBigDecimal("amount")));
        assertEquals(billno, 0, new BigDecimal(localAmount).compareTo(row.getBigDecimal("localamount")));
        assertEquals(billno, group, row.getString("acctage"));
    }

    @Test
    public void receivablesAreAgedWithWhatWasSettledAfterTheQueryDateAddedBack() {
        // Step 0 ages the receivable finance bills.
        JSONArray rows = rows(ScenarioTestHelper.run("acctage-blocks.json").get(0));

        // AR-74 is dated after the query date, AR-75 was settled before it
        assertEquals(3, rows.size());
        // 60 open + 40 settled on 02-25; the local amount also takes back the January adjustment of 3
        assertRow(rows.getJSONObject(0), "AR-71", "100", "103", "31-60天");
        // settled in full on 03-01, so open on the query date
        assertRow(rows.getJSONObject(1), "AR-72", "30", "30", "61-90天");
        // 20 open + 5 settled against a payable on 02-26
        assertRow(rows.getJSONObject(2), "AR-73", "25", "25", "30天以内");
    }

    @Test
    public void prepaymentsAreAgedWithTheirLaterSettlementsSummedPerEntryRow() {
        List<Object> steps = ScenarioTestHelper.run("acctage-blocks.json");

        // Step 1 ages prepayments. PAY-91's 75 is its open part plus the later settlements summed
        // over its entry rows.
        JSONArray rows = rows(steps.get(1));
        assertEquals(1, rows.size());
        assertRow(rows.getJSONObject(0), "PAY-91", "75", "75", "31-60天");
    }

    @Test
    public void prepaymentsTakeBackWhatTheySettledAsTheAssistingSideOfEitherLedger() {
        JSONArray rows = rows(ScenarioTestHelper.run("acctage-blocks.json").get(2));

        // 3 open + 10 settled against a payable and 7 refunded against a receivable on 02-27
        assertEquals(1, rows.size());
        // 3 + 10 + 7 = 20.
        assertRow(rows.getJSONObject(0), "PAY-92", "20", "20", "31-60天");
    }
}
