/*
 * Two tests reset the shared Store and seed config rows through HostRunner.run, while the
 * close-record test runs a whole scenario. Services are reached by class name through
 * Services.call, with their arguments passed as a JSON array.
 */
package kd.fi.arapcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.stub.HostRunner;
import kd.bos.stub.Services;
import kd.bos.stub.Store;
import kd.fi.arapcommon.ScenarioTestHelper;
import kd.fi.arapcommon.service.audit.Audit;
import kd.fi.arapcommon.service.audit.CostItem;

/**
 * Close records, the audit-status change control, audit timing and the bill-check factory.
 */
public class CloseRecordAndControlServicesTest {

    @Test
    public void closeRecordsAreReplacedQueriedAndDroppedAfterAReopen() {
        List<Object> steps = ScenarioTestHelper.run("close-records.json");
        // The id saved in step 1 differs from 602, and step 3 returns that same id, so the save
        // creates a new record rather than reusing 602.
        long saved = ScenarioTestHelper.json(steps.get(1)).getJSONObject("result").getLongValue("id");
        assertTrue(saved != 602L);
        assertEquals(saved, ScenarioTestHelper.json(steps.get(3)).getJSONObject("result").getLongValue("id"));

        // After the reopen two records remain, led by 601, and only 601 still has balance rows.
        JSONArray records = ScenarioTestHelper.json(steps.get(4)).getJSONArray("rows");
        assertEquals(2, records.size());
        assertEquals(601L, records.getJSONObject(0).getLongValue("id"));
        JSONArray balances = ScenarioTestHelper.json(steps.get(5)).getJSONArray("rows");
        assertEquals(1, balances.size());
        assertEquals(601L, balances.getJSONObject(0).getLongValue("closeid"));

        // no config row: only statuses A and B may change
        assertFalse(ScenarioTestHelper.json(steps.get(6)).getBooleanValue("result"));
        assertTrue(ScenarioTestHelper.json(steps.get(7)).getBooleanValue("result"));
    }

    @Test
    public void statusChangeIsFreeWhenControlIsSwitchedOff() {
        // Resetting first keeps rows left by earlier tests out of this config lookup.
        Store.reset();
        // The control switch is off, so even status C may change.
        HostRunner.run(JSONObject.parseObject(
                "{\"data\": {\"arap_stdconfig\": [{\"key\": \"isCtrlAuditPropertyChanged\", \"value\": \"false\"}]}}"));
        assertEquals(Boolean.TRUE, Services.call(BillStatusCtrlService.class.getName(), "isCanChange",
                JSONArray.parseArray("[\"C\"]")));
    }

    @Test
    public void auditBuildsATimingTreeOnlyWhenOpen() {
        Store.reset();
        // No auditparam row exists yet, so this item is not open and ignores sub-item calls.
        CostItem closed = Audit.audit("closed");
        Audit.auditSubBegin(closed, "sub");
        assertFalse(closed.isAuditOpen());
        assertTrue(closed.getSubItems().isEmpty());

        HostRunner.run(JSONObject.parseObject("{\"data\": {\"arap_stdconfig\": [{\"key\": \"auditparam\", \"value\": \"OPEN\"}]}}"));
        CostItem root = Audit.audit("root");
        Audit.auditSubBegin(root, "sub");
        // Ending a name that was never begun still adds a sub-item, which makes two in all, and
        // the begun sub gets an end time.
        Audit.auditSubEnd(root, "other");
        Audit.auditSubEnd(root, "sub");
        // An item audited while root is open becomes root's child.
        CostItem nested = Audit.audit("nested");
        assertEquals(2, root.getSubItems().size());
        assertEquals("sub", root.getSubItems().get(0).getNumber());
        assertTrue(root.getSubItems().get(0).getEndTime() > 0);
        assertSame(root, nested.getParent());
        // printed, the parent's list of sub-items names the item being printed by its class
        assertEquals(CostItem.class.getName(), ((JSONObject) HostRunner.plain(nested)).getJSONObject("parent").getJSONArray("subItems").get(1));

        // Persisting root stops it acting as the current parent, so the next item has no parent.
        Audit.presistent(root);
        assertNull(Audit.audit("next").getParent());
    }

    @Test
    public void billCheckClassThatIsMissingIsNotFound() {
        KDBizException e = assertThrows(KDBizException.class, () -> Services.call(
                "kd.fi.arapcommon.service.check.BillCheckFactory", "getService",
                JSONArray.parseArray("[\"kd.fi.nosuch.Check\", \"ap_finapbill\", null]")));
        // The factory reports a missing class by putting the class name in the message.
        assertEquals("kd.fi.nosuch.Check对应的实现类未找到。", e.getMessage());
    }
}
