/*
 * Calls factory methods by class and method name through the Services stub, with arguments passed
 * as a JSON array. The first test seeds two appaysettle records into Store via HostRunner and
 * obtains the "apunsettle" service. It unsettles record 1 and checks that only that record
 * disappears and that the object's plain form names IUnSettleService as its proxy. It also checks
 * that SettleServiceFactory maps "appaysettle" to an AbstractSettleTemplate. The second test
 * checks the not-found message that each lookup raises for an unknown name.
 */
package kd.fi.arapcommon.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.HostRunner;
import kd.bos.stub.Services;
import kd.bos.stub.Store;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.settle.IUnSettleService;
import kd.fi.arapcommon.service.AbstractSettleTemplate;

/**
 * Service lookups by name through ArApServiceAPIFactory and SettleServiceFactory.
 */
public class ServiceFactoryTest {

    @Test
    public void registeredUnsettleServiceRunsThroughTheSettleAlgorithmOfTheRecordRelation() {
        // Store is reset before seeding, so the existence checks below see only the two records
        // written here.
        Store.reset();
        HostRunner.run(JSONObject.parseObject("{\"data\": {\"ap_settlerecord\": ["
                + "{\"id\": 1, \"settlerelation\": \"appaysettle\", \"mainbillid\": 5, \"totalsettleamt\": 10},"
                + "{\"id\": 2, \"settlerelation\": \"appaysettle\", \"mainbillid\": 6, \"totalsettleamt\": 20}]}}"));
        IUnSettleService service = (IUnSettleService) Services.call(ArApServiceAPIFactory.class.getName(),
                "getUnSettleService", JSONArray.parseArray("[\"apunsettle\"]"));
        SettleResult result = service.unSettleBySettleRecordId(Collections.singleton(1L));
        // The "proxy" field of the service's plain form must be a one-element array holding the
        // IUnSettleService class name.
        assertEquals("[\"" + IUnSettleService.class.getName() + "\"]", ((JSONObject) HostRunner.plain(service)).getString("proxy"));

        // Only id 1 comes back in the result, so record 2 (main bill 6) must survive the unsettle.
        assertEquals(Collections.singletonList(1L), result.getSettleRecordPKs());
        assertFalse(Store.exists("ap_settlerecord", 1L));
        assertTrue(Store.exists("ap_settlerecord", 2L));
        assertTrue(Services.call(SettleServiceFactory.class.getName(), "getService",
                JSONArray.parseArray("[\"appaysettle\"]")) instanceof AbstractSettleTemplate);
    }

    @Test
    public void unknownNameIsNotFound() {
        RuntimeException api = assertThrows(RuntimeException.class, () -> Services.call(
                ArApServiceAPIFactory.class.getName(), "getService", JSONArray.parseArray("[\"nosuch\"]")));
        // getService and getPushBillService fail with the same text: the requested name in Chinese
        // quotes, followed by "service implementation not found".
        assertEquals("“nosuch”对应的服务实现未找到。", api.getMessage());
        RuntimeException push = assertThrows(RuntimeException.class, () -> Services.call(
                ArApServiceAPIFactory.class.getName(), "getPushBillService", JSONArray.parseArray("[\"nosuch\"]")));
        assertEquals("“nosuch”对应的服务实现未找到。", push.getMessage());
        // "arwriteoff" has no manual service, so getManualService fails with the same message
        // form.
        RuntimeException settle = assertThrows(RuntimeException.class, () -> Services.call(
                SettleServiceFactory.class.getName(), "getManualService", JSONArray.parseArray("[\"arwriteoff\"]")));
        assertEquals("“arwriteoff”对应的服务实现未找到。", settle.getMessage());
    }
}
