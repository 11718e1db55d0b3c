/*
 * Runs the module's own scene classes through JUnitCore against the stub store and checks what
 * they leave behind: run counts, seeded organisations, an opening record and a currency. It also
 * checks that a stored setting turns seeding off so that a run only removes data. Another test
 * checks that a concurrency lock taken inside a transaction refuses the same business from another
 * thread until that transaction ends. The store is reset before each test, so the counts depend
 * only on the runs made in that test.
 */
package kd.fi.arapcommon.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Store;
import kd.fi.arapcommon.service.concurrency.BillConcuControlParam;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.service.concurrency.IBillConcurrencyCtrlStrategy;
import kd.fi.arapcommon.unittest.scene.basic.ArApInitBaseDataUnitTest;
import kd.fi.arapcommon.unittest.scene.basic.ConcurrencyCtrlUnitTest;

/**
 * U1: the two scenes that test this module's own behaviour, run as the host's test runner runs them (one
 * instance, initData once, steps in @TestMethod order), and the rules they rest on.
 */
public class OwnScenesTest {

    /**
     * Without this reset, organisations from one test's runs would be counted in the next test.
     */
    @Before
    public void emptyStore() {
        Store.reset();
    }

    /**
     * Counts only organisations whose number starts with UNITTESTORG-, the ones the base-data
     * scene creates.
     */
    private static int orgCount() {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("number", "like", "UNITTESTORG-%")}).size();
    }

    @Test
    public void scenesPassAndTheBaseDataIsSeededOnceAgainOnEachRun() {
        Result first = JUnitCore.runClasses(ArApInitBaseDataUnitTest.class, ConcurrencyCtrlUnitTest.class);
        assertTrue(first.getFailures().toString(), first.wasSuccessful());
        // Ten test methods run across the two scene classes together.
        assertEquals(10, first.getRunCount());
        assertEquals(9, orgCount());
        assertEquals(1, QueryServiceHelper.query("ar_init", "id", new QFilter[]{
                new QFilter("org.number", "=", "UNITTESTORG-0002")}).size());

        // A second run of the base-data scene still leaves nine organisations and one UNITTEST_CNY
        // currency, so the data is not added twice.
        Result again = JUnitCore.runClasses(ArApInitBaseDataUnitTest.class);
        assertTrue(again.wasSuccessful());
        assertEquals(9, orgCount());
        assertEquals(1, BusinessDataServiceHelper.load("bd_currency", "id", new QFilter[]{
                new QFilter("number", "=", "UNITTEST_CNY")}).length);
    }

    @Test
    public void settingSaysNotToSeedSoTheRunOnlyCleansUp() {
        assertTrue(JUnitCore.runClasses(ArApInitBaseDataUnitTest.class).wasSuccessful());
        // The setting row is saved straight into the store, so the scene reads it the same way it
        // would read a configured value.
        kd.bos.dataentity.entity.DynamicObject setting = BusinessDataServiceHelper.newDynamicObject("arap_stdconfig");
        setting.set("key", "insertArApUnitTestBaseData");
        setting.set("value", "false");
        Store.save(setting);

        assertTrue(JUnitCore.runClasses(ArApInitBaseDataUnitTest.class).wasSuccessful());
        // Zero organisations remain, so the organisations seeded by the first run are removed and
        // none are seeded again.
        assertEquals(0, orgCount());
    }

    @Test
    public void aHeldLockRefusesTheSameBusinessUntilTheTransactionEnds() {
        Set<Long> ids = new HashSet<>(Collections.singletonList(901L));
        AtomicReference<Throwable> otherFailure = new AtomicReference<>();
        // The lock is taken inside this transaction, and the handle is only closed after the other
        // thread has joined, so that thread always meets a held lock.
        try (TXHandle tx = TX.required("holder")) {
            ConcurrencyCtrlUtil.addCtrlInTX(new BillConcuControlParam("ap_finapbill", "unittest", new HashSet<>(ids), false));
            Thread other = new Thread(() -> {
                try {
                    // fail throws AssertionError, not KDException, so a lock that is wrongly
                    // granted escapes this catch and is recorded below.
                    try {
                    ConcurrencyCtrlUtil.addCtrl(new BillConcuControlParam("ap_finapbill", "unittest", new HashSet<>(ids), false));
                        fail("the lock is held");
                    } catch (KDException e) {
                        assertEquals("unittest_datamutex", e.getErrorCode().getCode());
                    }
                    // The same ids under another business name, settle, are not blocked; that lock
                    // is released at once.
                    ConcurrencyCtrlUtil.addCtrl(new BillConcuControlParam("ap_finapbill", "settle", new HashSet<>(ids), false))
                            .releaseCtrl();
                } catch (Throwable e) {
                    // Assertion failures raised on another thread do not fail the test by
                    // themselves, so they are kept and rethrown on the test thread.
                    otherFailure.set(e);
                }
            });
            other.start();
            other.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (otherFailure.get() != null) {
            throw new AssertionError(otherFailure.get());
        }
        // Once the transaction has ended, the same business and ids can be locked again.
        IBillConcurrencyCtrlStrategy after = ConcurrencyCtrlUtil.addCtrl(
                new BillConcuControlParam("ap_finapbill", "unittest", new HashSet<>(ids), false));
        after.releaseCtrl();
    }
}
