/*
 * Checks the excess checks of AR finance bills, AR and AP invoices and invoicing requests against
 * estimated bills, one scenario step per case; the scenario is run once at class load. The refused
 * helper expects exactly one refusal in a step and returns its message, so each test checks only
 * the start or end of that message. Step 1 is not read by any test.
 */
package kd.fi.arapcommon.validator.paysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The excess checks of AR finance bills, AR and AP invoices and invoicing requests against estimated bills, as
 * bound to their submits.
 */
public class ExcessBusValidatorsTest {

    private static final List<Object> STEPS = ScenarioTestHelper.run("excess-bus-others.json");

    private static JSONObject result(int i) {
        return ScenarioTestHelper.json(STEPS.get(i)).getJSONObject("result");
    }

    /** The one refused bill of the step, and its message. */
    private static String refused(int i, int pk) {
        // Fails unless the step has exactly one error, and that error is for the given pk.
        JSONArray errors = result(i).getJSONArray("errors");
        assertEquals(1, errors.size());
        assertEquals(pk, errors.getJSONObject(0).getIntValue("pk"));
        return errors.getJSONObject(0).getString("message");
    }

    @Test
    public void finArAmountUsesTheOrgToleranceParameterUnlessTheToleranceSchemeIsSwitchedOn() {
        assertEquals(Arrays.asList(1711), result(0).getJSONArray("successPkIds"));
        // 1712's message points to the organisation's parameter for the tolerance range.
        assertTrue(refused(0, 1712).endsWith("“基础服务云>公共设置>参数配置>系统参数>应收>启用暂估开票超额控制”修改或配置容差范围。"));
        // Step 2's refusal of 1713 points to the tolerance scheme instead of the parameter.
        assertTrue(refused(2, 1713).startsWith("单据编号AR-13：监测到超额确认财务应收单。"));
        assertTrue(refused(2, 1713).endsWith("“基础服务云>基础资料>财务数据>容差方案”修改或配置容差范围。"));
    }

    @Test
    public void arInvoiceQuantityBeyondTheSourceIsRefused() {
        assertEquals(Arrays.asList(1721), result(3).getJSONArray("successPkIds"));
        assertTrue(refused(3, 1722).startsWith("单据编号“ARI-22”监测到超额下推开票单。"));
    }

    @Test
    public void apInvoiceQuantityBeyondTheSourceIsRefused() {
        assertEquals(Arrays.asList(1731), result(4).getJSONArray("successPkIds"));
        assertTrue(refused(4, 1732).startsWith("单据编号“API-32”：监测到超额下推收票单。"));
    }

    @Test
    public void invoicingRequestRowsFindTheirSourceRowsThroughTheirLinks() {
        // 1741 passes and 1742 is refused for excess against its source rows.
        assertEquals(Arrays.asList(1741), result(5).getJSONArray("successPkIds"));
        assertTrue(refused(5, 1742).startsWith("单据编号“SIM-42”：监测到超额下推开票申请单。"));
    }
}
