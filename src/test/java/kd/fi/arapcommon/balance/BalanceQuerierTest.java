package kd.fi.arapcommon.balance;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.fi.arapcommon.ScenarioTestHelper;

public class BalanceQuerierTest {

    @Test
    public void balanceOfTwoOrgsIsTheLastCloseBalancePlusLaterJournalsSummedPerDimension() {
        List<Object> steps = ScenarioTestHelper.run("balance-query.json");

        JSONArray rows = ScenarioTestHelper.json(steps.get(0)).getJSONArray("result");
        // One row per customer, in customer order; the indices below rely on it.
        assertEquals(2, rows.size());
        // Customer 501: org 100 closed at 100, +20 receivable, -8 received; org 200 closed at 60. Journals up
        // to the close (already in it) and on the query date itself are left out.
        assertEquals(501L, rows.getJSONObject(0).getLongValue("asstact"));
        // 100 + 20 - 8 + 60 = 172.
        assertEquals(172, rows.getJSONObject(0).getIntValue("periodamt"));
        // Customer 502: only org 200, whose close after the query date is not used.
        assertEquals(502L, rows.getJSONObject(1).getLongValue("asstact"));
        assertEquals(15, rows.getJSONObject(1).getIntValue("periodamt"));
        // The local amount is checked as well as the original one.
        assertEquals(15, rows.getJSONObject(1).getIntValue("localperiodamt"));
    }
}
