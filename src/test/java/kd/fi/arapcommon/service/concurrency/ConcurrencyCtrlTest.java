/*
 * Exercises two locking services through Services.call: bill locks keyed by entity, business and
 * bill ids, and the verify mutex. A lock request that overlaps bills already held for the same
 * business is refused with a KDException. A refused request holds nothing. Locks taken inside a
 * transaction last until the transaction ends. Every lock taken in a test is released before the
 * test ends.
 */
package kd.fi.arapcommon.service.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.stub.HostRunner;
import kd.bos.stub.Services;
import kd.bos.stub.Store;

/**
 * Bill locks of ConcurrencyCtrlUtil and the verify mutex of CommonVerifyServiceHelper, called as public services.
 */
public class ConcurrencyCtrlTest {

    /**
     * The util class is named through its class, while the verify helper below is named by a
     * string.
     */
    private static final String UTIL = ConcurrencyCtrlUtil.class.getName();
    private static final String VERIFY = "kd.fi.arapcommon.service.helper.CommonVerifyServiceHelper";

    /**
     * Clears the store before each test and seeds bills 1 to 3 with bill numbers AP-1 to AP-3. The
     * error messages show these bill numbers, not the ids.
     */
    @Before
    public void data() {
        Store.reset();
        HostRunner.run(JSONObject.parseObject("{\"data\": {\"ap_finapbill\": ["
                + "{\"id\": 1, \"billno\": \"AP-1\"}, {\"id\": 2, \"billno\": \"AP-2\"}, {\"id\": 3, \"billno\": \"AP-3\"}]}}"));
    }

    /**
     * The arguments are a JSON array given in the order of the service method's parameters.
     */
    private static Object call(String cls, String method, String args) {
        return Services.call(cls, method, JSONArray.parseArray(args));
    }

    @Test
    public void aSecondLockOnALockedBillIsRefusedUntilReleased() {
        IBillConcurrencyCtrlStrategy first = (IBillConcurrencyCtrlStrategy) call(UTIL, "addCtrl", "[\"ap_finapbill\", \"settle\", [1, 2]]");
        // Bill 2 is already held under settle by the first lock, so the request for bills 2 and 3
        // is refused as a whole.
        KDException e = assertThrows(KDException.class, () -> call(UTIL, "addCtrl", "[\"ap_finapbill\", \"settle\", [2, 3]]"));
        assertEquals("settle_datamutex", e.getErrorCode().getCode());
        // The message names the conflicting bill by its bill number, AP-2.
        assertEquals("并发冲突，申请互斥锁失败，当前存在正在进行结算相关业务的ap_finapbill[AP-2]，请稍后再试。", e.getMessage());
        // another business does not meet the lock, and the refused request holds nothing
        ((IBillConcurrencyCtrlStrategy) call(UTIL, "addCtrl", "[\"ap_finapbill\", \"woff\", [2]]")).releaseCtrl();
        ((IBillConcurrencyCtrlStrategy) call(UTIL, "addCtrl", "[\"ap_finapbill\", \"settle\", [3]]")).releaseCtrl();

        // Once bills 1 and 2 are released, the earlier refused request for bills 2 and 3 now
        // succeeds.
        first.releaseCtrl();
        ((IBillConcurrencyCtrlStrategy) call(UTIL, "addCtrl", "[\"ap_finapbill\", \"settle\", [2, 3]]")).releaseCtrl();
    }

    @Test
    public void locksInATransactionAreKeptUntilItEnds() {
        // The try-with-resources block ends the transaction when it closes, and that end releases
        // the locks taken in it.
        try (TXHandle tx = TX.required("lock")) {
            call(UTIL, "addCtrlInTX", "[\"ap_finapbill\", \"settle\", [1], false]");
            // the same bill again in the same transaction is already held
            call(UTIL, "addCtrlInTX", "[\"ap_finapbill\", \"settle\", [1], false]");
            // A plain addCtrl outside the transaction's locks is refused while the transaction is
            // still open.
            assertThrows(KDException.class, () -> call(UTIL, "addCtrl", "[\"ap_finapbill\", \"settle\", [1]]"));
        }
        ((IBillConcurrencyCtrlStrategy) call(UTIL, "addCtrl", "[\"ap_finapbill\", \"settle\", [1]]")).releaseCtrl();
    }

    @Test
    public void verifyMutexLocksBothSidesUntilReleased() {
        // The arguments are: ids of one side, its entity, ids of the other side, its entity, then
        // a flag. Both sides are the same entity here, so bills 1 and 2 are held.
        call(VERIFY, "verifyAddMutexCtrl", "[[1], \"ap_finapbill\", [1, 2], \"ap_finapbill\", false]");
        // Bill 2 is already held by the first call, so this request is refused.
        KDException e = assertThrows(KDException.class,
                () -> call(VERIFY, "verifyAddMutexCtrl", "[[2], \"ap_finapbill\", [3], \"ap_finapbill\", false]"));
        assertEquals("verify_datamutex", e.getErrorCode().getCode());

        // The release call takes no arguments, yet it frees what the earlier call took, because
        // afterwards the same request succeeds.
        call(VERIFY, "verifyReleaseMutexCtrl", "[]");
        call(VERIFY, "verifyAddMutexCtrl", "[[2], \"ap_finapbill\", [3], \"ap_finapbill\", false]");
        call(VERIFY, "verifyReleaseMutexCtrl", "[]");
    }
}
