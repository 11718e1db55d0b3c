/*
 * Exercises the bill-level mutex of the concurrency helpers in eight ordered scenarios: one or two
 * threads, same or different business keys, with and without a transaction. Locks taken outside a
 * transaction return a strategy object that the test releases itself through releaseCtrl. The InTX
 * variants return nothing to release and are always called inside a TX.required block. Where a
 * clash is expected, the test checks that the thrown KDException carries "unittest_datamutex", or
 * "settle_datamutex" for the settlement helper. Each case works on its own small range of bill ids
 * of ap_finapbill.
 */
package kd.fi.arapcommon.unittest.scene.basic;

import java.util.HashSet;
import java.util.Set;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.unittest.AbstractJUnitTestWithOutFormPlugIn;
import kd.fi.arapcommon.service.concurrency.BillConcuControlParam;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.service.concurrency.IBillConcurrencyCtrlStrategy;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;

import org.junit.Test;

public class ConcurrencyCtrlUnitTest  extends AbstractJUnitTestWithOutFormPlugIn {

    /**
     * 单线程-同业务-对同一批单据重复加锁-非事务
     * */
    @TestMethod(1)
    @DisplayName("单线程-同业务-对同一批单据重复加锁-非事务")
    @Test
    public void testCase1(){

        // Bills 1 and 2 are locked under business key "unittest"; every call in this case reuses
        // this one param.
        Set<Long> billIds = new HashSet<>(2);
        billIds.add(1L);
        billIds.add(2L);
        //第一次加锁-成功
        BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest",billIds,false);
        IBillConcurrencyCtrlStrategy ctrlStrategy = ConcurrencyCtrlUtil.addCtrl(param);
        // Releasing right after acquiring is what allows the second addCtrl with the same param to
        // succeed.
        ctrlStrategy.releaseCtrl();

        //第二次加锁-成功
        ctrlStrategy = ConcurrencyCtrlUtil.addCtrl(param);
        ctrlStrategy.releaseCtrl();

        //第三次加锁-锁被占用
        ctrlStrategy = ConcurrencyCtrlUtil.addCtrl(param);
        try {
            ConcurrencyCtrlUtil.addCtrl(param);
        }catch (Exception e){
            KDException kde = (KDException) e;
            assertEquals("unittest_datamutex",kde.getErrorCode().getCode());
        }
        // The kept lock is released after the check, so bills 1 and 2 are free again when
        // testCase3 locks bill 1.
        ctrlStrategy.releaseCtrl();
    }

    /**
     * 单线程-同业务-对同一批单据重复加锁-事务
     * */
    @TestMethod(2)
    @DisplayName("单线程-同业务-对同一批单据重复加锁-事务")
    @Test
    public void testCase2(){
        try(TXHandle tx = TX.required("testCase2")) {
            //第一次加锁-成功
            Set<Long> billIds = new HashSet<>(2);
            billIds.add(21L);
            billIds.add(22L);
            BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest",billIds,false);
            // The same param is locked twice inside one transaction, and the case expects both
            // calls to pass.
            ConcurrencyCtrlUtil.addCtrlInTX(param);

            //第二次加锁-成功
            ConcurrencyCtrlUtil.addCtrlInTX(param);

            //第三次加锁-部分单据被占用-事务
            Set<Long> billIds2 = new HashSet<>(2);
            // Bill 22 is already held under "unittest", and this param asks for 22 and 23 under
            // the key "settle". No catch surrounds the call, so the case passes only if that
            // overlap does not throw.
            billIds2.add(23L);
            billIds2.add(22L);
            BillConcuControlParam param2 = new BillConcuControlParam("ap_finapbill","settle",billIds2,false);
            ConcurrencyCtrlUtil.addCtrlInTX(param2);
        }
        // This line is reached only when the transaction block closes without an exception.
        successAssert("单线程-同业务-对同一批单据重复加锁-事务测试成功",null);
    }

    /**
     * 单线程-不同业务-非事务
     * */
    @TestMethod(3)
    @DisplayName("单线程-不同业务-非事务")
    @Test
    public void testCase3(){

        Set<Long> billIds = new HashSet<>(1);
        billIds.add(1L);
        //第一次加锁-成功
        BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest-1",billIds,false);
        IBillConcurrencyCtrlStrategy ctrlStrategy = ConcurrencyCtrlUtil.addCtrl(param);
        ctrlStrategy.releaseCtrl();

        //第二次加锁-成功
        billIds.clear();
        billIds.add(1L);
        param = new BillConcuControlParam("ap_finapbill","unittest-2",billIds,false);
        IBillConcurrencyCtrlStrategy ctrlStrategy2 = ConcurrencyCtrlUtil.addCtrl(param);
        ctrlStrategy2.releaseCtrl();
        successAssert("单线程-不同业务-非事务测试成功",null);
    }

    /**
     *单线程-不同业务-事务
     * */
    @TestMethod(4)
    @DisplayName("单线程-不同业务-事务")
    @Test
    public void testCase4(){
        // Unlike testCase3, bill 1 is never released between the two keys. Both locks are taken
        // and held within one transaction.
        try(TXHandle tx = TX.required("testCase4")) {
            //第一次加锁-成功
            Set<Long> billIds = new HashSet<>(1);
            billIds.add(1L);
            BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest-1",billIds,false);
            ConcurrencyCtrlUtil.addCtrlInTX(param);

            //第二次加锁-成功
            billIds.clear();
            billIds.add(1L);
            param = new BillConcuControlParam("ap_finapbill","unittest-2",billIds,false);
            ConcurrencyCtrlUtil.addCtrlInTX(param);
        }
        successAssert("单线程-不同业务-事务测试成功",null);

    }


    /**
     * 多线程-同业务-非事务
     * */
    @TestMethod(5)
    @DisplayName("多线程-同业务-非事务")
    @Test
    public void testCase5(){
        // Both queued tasks lock bill 51 under the same key on a two-thread pool. A task whose
        // addCtrl throws checks for "unittest_datamutex", and a task that gets the lock releases
        // it at once.
        ThreadPool pool = ThreadPools.newFixedThreadPool("testCase5", 2, "ap");
        pool.execute(()->{
            try {
                Set<Long> billIds = new HashSet<>(1);
                billIds.add(51L);
                BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest",billIds,false);
                IBillConcurrencyCtrlStrategy ctrlStrategy = ConcurrencyCtrlUtil.addCtrl(param);

                ctrlStrategy.releaseCtrl();
            }catch (Exception e){
                KDException kde = (KDException) e;
                assertEquals("unittest_datamutex",kde.getErrorCode().getCode());
            }
        });
        pool.execute(()->{
            try {
                Set<Long> billIds = new HashSet<>(1);
                billIds.add(51L);
                BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest",billIds,false);
                IBillConcurrencyCtrlStrategy ctrlStrategy = ConcurrencyCtrlUtil.addCtrl(param);

                ctrlStrategy.releaseCtrl();
            }catch (Exception e){
                KDException kde = (KDException) e;
                assertEquals("unittest_datamutex",kde.getErrorCode().getCode());
            }
        });

        // This line runs as soon as both tasks are queued, and the tasks' outcomes are checked
        // only inside the tasks themselves.
        successAssert("多线程-同业务-非事务测试成功",null);
        pool.close();
    }

    /**
     * 多线程-同业务-事务
     * */
    @TestMethod(6)
    @DisplayName("多线程-同业务-事务")
    @Test
    public void testCase6(){
        ThreadPool pool = ThreadPools.newFixedThreadPool("testCase6", 2, "ap");
        pool.execute(()->{
            try {
                // Each task opens its own transaction, so its lock on bill 61 lasts until this
                // block closes. A task that meets the other's lock is expected to get
                // "unittest_datamutex".
                try(TXHandle tx = TX.required("testCase6")) {
                    Set<Long> billIds = new HashSet<>(1);
                    billIds.add(61L);
                    BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest",billIds,false);
                    ConcurrencyCtrlUtil.addCtrlInTX(param);
                }
            }catch (Exception e){
                KDException kde = (KDException) e;
                assertEquals("unittest_datamutex",kde.getErrorCode().getCode());
            }
        });
        pool.execute(()->{
            try {
                try(TXHandle tx = TX.required("testCase6")) {
                    Set<Long> billIds = new HashSet<>(1);
                    billIds.add(61L);
                    BillConcuControlParam param = new BillConcuControlParam("ap_finapbill","unittest",billIds,false);
                    ConcurrencyCtrlUtil.addCtrlInTX(param);
                }
            }catch (Exception e){
                KDException kde = (KDException) e;
                assertEquals("unittest_datamutex",kde.getErrorCode().getCode());
            }
        });

        successAssert("多线程-同业务-事务测试成功",null);
        pool.close();
    }

    /**
     * 单线程-结算业务-事务
     * */
    @TestMethod(7)
    @DisplayName("单线程-结算业务-事务")
    @Test
    public void testCase7(){
        try(TXHandle tx = TX.required("testCase7")) {
            // On any failure the transaction is marked for rollback and the exception is rethrown,
            // so the case still fails instead of committing.
            try{
                //第一次加锁-成功
                Set<Long> billIds = new HashSet<>(2);
                billIds.add(71L);
                billIds.add(72L);
                // Bills 71 and 72 are locked through the settlement helper, and the identical call
                // that follows is expected to pass in the same transaction.
                CommonSettleServiceHelper.settleAddMutexCtrlInTX(billIds,"ap_finapbill",false);
                //第二次加锁-成功
                CommonSettleServiceHelper.settleAddMutexCtrlInTX(billIds,"ap_finapbill",false);
                //第三次加锁-带关联单据
                Set<Long> asstBillIds = new HashSet<>(2);
                asstBillIds.add(72L);
                asstBillIds.add(73L);
                // This overload also passes associated bills 72 and 73 of the same entity. Bill 72
                // is already in the main set locked above.
                CommonSettleServiceHelper.settleAddMutexCtrlInTX(billIds,"ap_finapbill",asstBillIds,"ap_finapbill",false);
            }catch (Exception e){
                tx.markRollback();
               throw e ;
            }
        }
        successAssert("单线程-结算业务-事务测试成功",null);
    }

    /**
     * 多线程-结算业务-事务
     * */
    @TestMethod(8)
    @DisplayName("多线程-结算业务-事务")
    @Test
    public void  testCase8(){
        ThreadPool pool = ThreadPools.newFixedThreadPool("testCase8", 2, "ap");
        // Returning null makes each lambda a Callable for submit. The first task locks 81 and 82
        // with associates 82 and 83, and the second locks 83 and 84 with associates 85 and 86. The
        // two sets share only bill 83, so a clash there is expected to give "settle_datamutex".
        pool.submit(() -> {
            try {
                try (TXHandle tx = TX.required("testCase8")) {
                    Set<Long> billIds = new HashSet<>(2);
                    billIds.add(81L);
                    billIds.add(82L);
                    Set<Long> asstBillIds = new HashSet<>(2);
                    asstBillIds.add(82L);
                    asstBillIds.add(83L);
                    CommonSettleServiceHelper.settleAddMutexCtrlInTX(billIds, "ap_finapbill", asstBillIds, "ap_finapbill", false);
                }
            }catch (Exception e){
                KDException kde = (KDException) e;
                assertEquals("settle_datamutex",kde.getErrorCode().getCode());
            }
            return null;
        });
        pool.submit(() -> {
            try {
                try (TXHandle tx = TX.required("testCase8")) {
                    Set<Long> billIds = new HashSet<>(2);
                    billIds.add(83L);
                    billIds.add(84L);
                    Set<Long> asstBillIds = new HashSet<>(2);
                    asstBillIds.add(85L);
                    asstBillIds.add(86L);
                    CommonSettleServiceHelper.settleAddMutexCtrlInTX(billIds, "ap_finapbill", asstBillIds, "ap_finapbill", false);
                }
            }catch (Exception e){
                KDException kde = (KDException) e;
                assertEquals("settle_datamutex",kde.getErrorCode().getCode());
            }
            return null;
        });

        successAssert("多线程-结算业务-事务测试成功", null);

        pool.close();
    }
}
