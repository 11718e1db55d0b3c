/*
 * Checks the coordination that makes AP finance bills from AR finance bills. It runs the
 * fin-coordination scenario, then checks which AR bills led to a bill and what a transactional
 * call does when the conversion rule is off.
 */
package kd.fi.arapcommon.service.fin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.stub.HostRunner;
import kd.bos.stub.Services;
import kd.bos.stub.Store;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * AR to AP financial bill coordination between organisations (scenario fin-coordination.json).
 */
public class FinCoordinationServiceTest {

    @Test
    public void onlyBillsToAnInternalPartnerOfAnEnabledOrgAreCoordinated() {
        List<Object> steps = ScenarioTestHelper.run("fin-coordination.json");
        // Step 0 is the coordination run and step 1 lists the bills it made.
        assertTrue(ScenarioTestHelper.json(steps.get(0)).getJSONObject("result").getBooleanValue("success"));
        JSONArray made = ScenarioTestHelper.json(steps.get(1)).getJSONArray("rows");
        // 72: external customer; 73: made from an AP bill; 74: org without the parameter; 75 (first, same org as 71):
        // partner org without ap_init
        assertEquals(1, made.size());
        // The one bill made links back to AR bill 71 through sourcebillid and belongs to org 2.
        assertEquals(71L, made.getJSONObject(0).getLongValue("sourcebillid"));
        assertEquals(2L, made.getJSONObject(0).getJSONObject("org").getLongValue("id"));
    }

    @Test
    public void transactionalCoordinationIsRefusedWhileTheRuleIsDisabled() {
        // The scenario is run again so that this test loads its own data. The host data then
        // overwrites the conversion rule row with enabled set to false.
        ScenarioTestHelper.run("fin-coordination.json");
        HostRunner.run(JSONObject.parseObject(
                "{\"data\": {\"botp_convertrule\": [{\"id\": 595323465825798144, \"enabled\": false}]}}"));
        JSONArray args = new JSONArray();
        // The single argument is one array holding stored bills 71 and 72.
        args.add(new DynamicObject[] {Store.get("ar_finarbill", 71L), Store.get("ar_finarbill", 72L)});
        // This form of Services.call gives an extra array, [true], before the method name.
        KDBizException e = assertThrows(KDBizException.class, () -> Services.call(FinCoordinationService.class.getName(),
                JSONArray.parseArray("[true]"), "kdtxCoordination", args));
        // Only the start of the message is checked: it opens with the bill number AR-71, and later
        // bills may add more text.
        assertTrue(e.getMessage().startsWith("“AR-71”：单据符合协同生成财务应付单的条件，但由于转换规则禁用"));
    }
}
