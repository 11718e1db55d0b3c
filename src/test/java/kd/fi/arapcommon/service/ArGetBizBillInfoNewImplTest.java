package kd.fi.arapcommon.service;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.stub.HostRunner;
import kd.bos.stub.InvoiceCloudServer;
import kd.bos.stub.Store;
import kd.fi.arapcommon.business.piaozone.kingdee.ConfigCache;

/**
 * S6: the tickets of AR finance bills for the electronic archive, one per linked invoice of a known type, with
 * the upstream contracts and the invoice images from the invoice cloud (stand-in on this machine).
 */
public class ArGetBizBillInfoNewImplTest {
    /**
     * A local invoice cloud server, started before each test and closed after it.
     */
    private InvoiceCloudServer cloud;

    @Before
    public void setUp() {
        // Cached config entries are removed before each test so values cached by an earlier run,
        // such as the cloud domain, do not hide this server.
        ConfigCache.remove("er_stdconfig", "invoicecloud.invoicecloudxh");
        ConfigCache.remove("er_stdconfig", "invoicecloud.configpattern");
        ConfigCache.remove("er_stdconfig::invoicecloud", "domain");
        ConfigCache.remove("er_bd_kdinvoicecloudcfg::org", "2");
        // The server is started after the caches are cleared. Its address is read from it at run
        // time.
        cloud = InvoiceCloudServer.start();
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    @Test
    public void oneTicketPerLinkedInvoiceOfAKnownTypeWithContractsAndImages() throws IOException {
        JSONObject scenario;
        try (InputStream in = getClass().getResourceAsStream("/scenarios/biz-bill-tickets.json")) {
            // OrderedField keeps the scenario's key order when parsing.
            scenario = JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8), Feature.OrderedField);
        }
        JSONObject domain = new JSONObject();
        domain.put("id", 14);
        domain.put("key", "invoicecloud.domain_arissue");
        // The cloud address is only known once the server runs, so the domain row is added to
        // er_stdconfig here.
        domain.put("value", cloud.address());
        scenario.getJSONObject("data").getJSONArray("er_stdconfig").add(domain);
        // The store is reset before the run so rows left by earlier tests do not leak in.
        Store.reset();
        List<Object> steps = HostRunner.run(scenario);

        JSONObject result = JSON.parseObject(JSON.toJSONString(steps.get(0))).getJSONObject("result");
        // FA-2's only invoice is of a type the archive does not take: no key; the unknown bill id neither.
        assertEquals("[\"9001\"]", JSON.toJSONString(result.keySet()));
        JSONArray tickets = result.getJSONArray("9001");
        assertEquals(2, tickets.size());
        // Ticket order is not fixed. The paper ticket is picked by billid 5001 and the other one
        // becomes the plane ticket.
        JSONObject paper = tickets.getJSONObject(0).getLongValue("billid") == 5001L ? tickets.getJSONObject(0)
                : tickets.getJSONObject(1);
        JSONObject plane = paper == tickets.getJSONObject(0) ? tickets.getJSONObject(1) : tickets.getJSONObject(0);
        assertEquals("inv_ord_receiver", paper.getString("tickettype"));
        assertEquals("C1N1", paper.getString("seqno"));
        assertEquals("true", paper.getString("MatchingStateBetweenBusinessDocumentsAndVatEInvoice"));
        // The file URL is the cloud address followed by the file path.
        assertEquals(cloud.address() + "/files/91TAX2/S1.pdf", paper.getString("fileurl"));
        // The numbers of the upstream contracts are joined with commas.
        assertEquals("SC-1,SC-2", paper.getString("contractnumber"));
        assertEquals(2L, paper.getLongValue("org"));
        assertEquals("atr_receiver", plane.getString("tickettype"));
        assertEquals("S2", plane.getString("seqno"));
        assertEquals("false", plane.getString("MatchingStateBetweenBusinessDocumentsAndVatEInvoice"));
        // The cloud was asked once per bill with a linked invoice.
        assertEquals(2, cloud.requests().size());
    }
}
