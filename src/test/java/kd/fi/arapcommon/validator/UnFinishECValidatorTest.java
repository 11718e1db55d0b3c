/*
 * Checks the checks for unfinished distributed transactions through a scenario run once at class
 * load. Step 2 is an unverify, step 3 an unaudit, and step 5 a later unverify of record 502.
 */
package kd.fi.arapcommon.validator;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The checks of unfinished distributed transactions: verification record V-2's write-back to bill AR-72 fails, so
 * its transaction stays unfinished; V-1 and AR-71 are clean.
 */
public class UnFinishECValidatorTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("unfinished-ec.json");

    private static JSONObject result(int step) {
        return ScenarioTestHelper.json(STEPS.get(step)).getJSONObject("result");
    }

    @Test
    public void unverifyOfARecordWithAnUnfinishedVerifyTransactionIsRefused() {
        // 501 passes, while 502, whose write-back failed, is refused.
        JSONObject unverify = result(2);
        assertEquals(Collections.singletonList(501), unverify.getJSONArray("successPkIds"));
        assertEquals(502, unverify.getJSONArray("errors").getJSONObject(0).getIntValue("pk"));
        assertEquals("存在未完成的核销分布式事务，不能反核销，请通过“联查>联查事务日志”功能查看对应的信息或在“配置工具>分布式事务>事务查询”菜单查看相关信息。",
                unverify.getJSONArray("errors").getJSONObject(0).getString("message"));
    }

    @Test
    public void withTheVerifySwitchOffTheVerifyCheckLetsTheRecordPass() {
        // At step 5 the same record, 502, passes.
        assertEquals(Collections.singletonList(502), result(5).getJSONArray("successPkIds"));
    }

    @Test
    public void aBillInAnUnfinishedTransactionCannotBeUnaudited() {
        // Bill 71 passes; bill 72, the one whose write-back failed, is refused.
        JSONObject unaudit = result(3);
        assertEquals(Collections.singletonList(71), unaudit.getJSONArray("successPkIds"));
        assertEquals(72, unaudit.getJSONArray("errors").getJSONObject(0).getIntValue("pk"));
        assertEquals("存在未完成的分布式事务，不能“反审核”，请通过“联查>联查事务日志”功能查看对应的信息或在“分布式管理>分布式事务>事务查询”菜单查看相关信息。",
                unaudit.getJSONArray("errors").getJSONObject(0).getString("message"));
    }
}
