/*
 * Exercises the invoice-cloud call helper and the per-company config against a local HTTP server
 * started for each test. setUp first clears the config cache entries the tests touch, so each test
 * reads stored data rather than values cached by an earlier test. It then resets the store, loads
 * the invoice-cloud data through the host runner and points the AR issue domain setting at the
 * server. Tests check the returned invoices, the config chosen and the request paths the server
 * logged.
 */
package kd.fi.arapcommon.invcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.stub.HostRunner;
import kd.bos.stub.InvoiceCloudServer;
import kd.bos.stub.Services;
import kd.bos.stub.Store;
import kd.fi.arapcommon.business.piaozone.info.InvoiceVO;
import kd.fi.arapcommon.business.piaozone.kingdee.ConfigCache;
import kd.fi.arapcommon.business.piaozone.kingdee.KingdeeInvoiceCloudConfig;

/**
 * B3: invoice-cloud settings per organisation or group, and the calls through the implementation the setting
 * picks, against the invoice-cloud stand-in on this machine.
 */
public class InvoiceCloudTest {
    /**
     * Started in setUp and closed in tearDown, so every test has its own server and its own
     * request log.
     */
    private InvoiceCloudServer cloud;

    @Before
    public void setUp() throws IOException {
        for (String key : Arrays.asList("invoicecloud.invoicecloudxh", "invoicecloud.configpattern")) {
            ConfigCache.remove("er_stdconfig", key);
        }
        ConfigCache.remove("er_stdconfig::invoicecloud", "domain");
        ConfigCache.remove("er_bd_kdinvoicecloudcfg::taxregnum", "91TAX2");
        ConfigCache.remove("er_bd_kdinvoicecloudcfg::org", "2");
        Store.reset();
        // The file's content is wrapped under a data key so that the host runner loads it as
        // scenario data.
        try (InputStream in = getClass().getResourceAsStream("/data/invoice-cloud.json")) {
            JSONObject scenario = new JSONObject();
            scenario.put("data", JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8)));
            HostRunner.run(scenario);
        }
        cloud = InvoiceCloudServer.start();
        // Written only after the server starts, because its address is not known before then.
        setting(14, "invoicecloud.domain_arissue", cloud.address());
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    /**
     * Saves one er_stdconfig key/value row under the given id, so a test can add or replace a
     * setting row by its id.
     */
    private static void setting(long id, String key, String value) {
        DynamicObject row = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType("er_stdconfig"));
        row.set("id", id);
        row.set("key", key);
        row.set("value", value);
        Store.save(row);
    }

    @Test
    public void queryGoesToTheOldApiWithTheOrgsSettingsThenSwitchingPicksTheNewOne() {
        List<InvoiceVO> invoices = CallCloudHelper.queryCloudInvoice(Collections.singletonMap(2L, "S1,S2"));

        assertEquals(2, invoices.size());
        assertEquals("S1", invoices.get(0).getSerialNo());
        assertEquals("91TAX2", invoices.get(0).getBuyerTaxNo());
        // The graph URL is built from the server address, the buyer tax number and the serial.
        assertEquals(cloud.address() + "/files/91TAX2/S2.pdf", invoices.get(1).getOriginalGraphUrl());
        assertEquals("10010", KingdeeInvoiceCloudConfig.getTicketParam(2L));
        // as a service step the overload taking the company id as it is
        assertEquals("10010", Services.call(KingdeeInvoiceCloudConfig.class.getName(), "getTicketParam", JSONArray.parseArray("[2]")));

        // The stored setting wins over the cached one on the next call.
        setting(11, "invoicecloud.invoicecloudxh", "true");
        // With the switch row set to true, this call goes to the v2 update path, as the logged
        // requests show.
        Object answer = CallCloudHelper.updateInvoiceCloud(Arrays.asList(7L, 8L));

        Map<?, ?> data = (Map<?, ?>) answer;
        assertEquals("update", data.get("action"));
        assertEquals("v2", data.get("version"));
        // The server logs every request path in order: one v1 query from the start of this test,
        // then the v2 update.
        assertEquals(Arrays.asList("/api/v1/invoice/query", "/api/v2/invoice/update"), cloud.requests());
    }

    @Test
    public void groupPatternTakesTheSettingsSharedFromAboveAndRefusesAnOrgOutsideTheGroup() {
        // Pattern 2 makes company 2 take the group's settings, so its tax number becomes 91GROUP.
        setting(12, "invoicecloud.configpattern", "2");

        assertEquals("91GROUP", KingdeeInvoiceCloudConfig.getConfig(2L).getTaxRegnum());
        assertEquals("91GROUP", CallCloudHelper.queryCloudInvoice(Collections.singletonMap(2L, "S9")).get(0).getBuyerTaxNo());
        try {
            KingdeeInvoiceCloudConfig.getConfig(3L);
            fail("company three is not in the group");
        } catch (KDBizException e) {
            // The error message names the company that lies outside the group.
            assertTrue(e.getMessage(), e.getMessage().contains("Company Three"));
        }
    }

    @Test
    public void missingInvoicesAreAnErrorAndEmptyInputCallsNothing() {
        try {
            // The same serial twice: one distinct serial asked for, two answered.
            CallCloudHelper.queryCloudInvoice(Collections.singletonMap(2L, "S1,S1"));
            fail("the counts differ");
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("发票信息丢失"));
        }
        assertEquals(0, CallCloudHelper.queryCloudInvoice(Collections.emptyMap()).size());
        assertEquals(null, CallCloudHelper.releaseInvoice(Collections.emptyList()));
        // Only the failed query reached the server; the empty map and the empty list returned
        // before sending any request.
        assertEquals(1, cloud.requests().size());
    }

    @Test
    public void withoutTheSwitchRowTheOldApiIsUsed() {
        // Deleting row 11 removes the switch, so the query falls back to the v1 path.
        Store.delete("er_stdconfig", 11L);

        assertEquals(2, CallCloudHelper.queryCloudInvoice(Collections.singletonMap(2L, "S1,S2")).size());
        assertEquals(Arrays.asList("/api/v1/invoice/query"), cloud.requests());
    }
}
