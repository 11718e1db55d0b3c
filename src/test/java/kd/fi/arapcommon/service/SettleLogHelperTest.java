/*
 * Seeds a user and a settle scheme, then calls SettleLogHelper by class name. newSettleLog4Scheme
 * stores a log for the scheme, and newLogEntry adds an entry to that log object. The stored copy
 * is re-read to show that entries are not saved.
 */
package kd.fi.arapcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.HostRunner;
import kd.bos.stub.Services;
import kd.bos.stub.Store;

/**
 * The settle-scheme log of SettleLogHelper, called as a public service.
 */
public class SettleLogHelperTest {

    /**
     * The helper is reached by name through Services.call rather than by a direct reference.
     */
    private static final String HELPER = "kd.fi.arapcommon.service.helper.SettleLogHelper";

    @Test
    public void schemeLogIsSavedRunningAndEntriesStayInMemory() {
        Store.reset();
        HostRunner.run(JSONObject.parseObject("{\"data\": {\"bos_user\": [{\"id\": 7, \"name\": \"U7\"}],"
                + "\"ap_settlescheme\": [{\"id\": 40, \"number\": \"S-1\", \"name\": \"Scheme 1\", \"executer\": 7}]}}"));
        JSONArray args = new JSONArray();
        args.add(Store.get("ap_settlescheme", 40L));
        args.add("ap_settlelog");
        DynamicObject log = (DynamicObject) Services.call(HELPER, "newSettleLog4Scheme", args);

        DynamicObject stored = Store.get("ap_settlelog", log.getPkValue());
        // The stored log has an 18-digit bill number, status B, the scheme's executer as creator,
        // and execute status DOING.
        assertTrue(stored.getString("billno").matches("\\d{18}"));
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(7L, stored.getLong("creator.id"));
        assertEquals("Scheme 1", stored.getString("schemename"));
        assertEquals("S-1", stored.getString("schemeno"));
        assertEquals(40L, stored.getLong("schemepk"));
        assertEquals("DOING", stored.getString("executestatus"));

        JSONArray entryArgs = new JSONArray();
        entryArgs.add(log);
        entryArgs.add("appaysettle");
        entryArgs.add(3L);
        // The arguments are the log, a settle type and an org id, and the org id ends up in the
        // entry's org.
        DynamicObject entry = (DynamicObject) Services.call(HELPER, "newLogEntry", entryArgs);
        assertEquals(3L, entry.getLong("org.id"));
        assertEquals(1, log.getDynamicObjectCollection("entryentity").size());
        // The entry exists only on the in-memory log, so re-reading the store still finds none.
        assertEquals(0, Store.get("ap_settlelog", log.getPkValue()).getDynamicObjectCollection("entryentity").size());
    }
}
