/*
 * Runs an ordered scenario of revenue confirmation against one receivable finance bill with two
 * detail rows. The checks expect 1000 per row. The tests share the bill ids held in fields, so
 * they depend on the TestMethod order: the first pair audits with automatic confirmation on and
 * then deletes the generated bill. Two manual pairs follow, by percentage and then by amount, each
 * pushing two confirmation bills and then deleting them one at a time. Between steps the tests
 * check the confirmed and unconfirmed amount of each row. The last test audits a negative
 * adjustment pushed from the bill while automatic confirmation is on.
 */
package kd.fi.arapcommon.unittest.scene.process.arfin;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.unittest.framework.KDAssert;
import kd.fi.arapcommon.consts.DBRouteConst;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;
import kd.fi.arapcommon.unittest.framework.check.FinArBillTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinArBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;
import kd.fi.arapcommon.unittest.framework.helper.FinArBillTestHelper;
import kd.fi.arapcommon.unittest.framework.helper.RevCfmTestHelper;

import org.junit.Test;

/**
 * Each scenario rebuilds nothing between tests: the finance bill made in initData stays the source
 * for every push, so its row amounts carry over from one test to the next.
 */
public class AR018_007_RevCfmFinArTest extends FinBillBaseTest {

    private long arRevCfmBillId;
    /**
     * Holds the second pushed confirmation bill, the one that finishes confirmation in tests 4 and
     * 8.
     */
    private long arRevCfmBillId2;

    /**
     * Filled in initData from the bill's org, and used by setAutoRevCfm to scope the system
     * parameter.
     */
    private long orgId;
    /**
     * Counter appended to pushed bill numbers so each push in one run gets its own number, for
     * example REV-TEST-<id>-1 and then -2.
     */
    private int revCfmBillIndex = 1;

    @Override
    public void initData() {
        super.initData();

        // The header is in CNY at rate 1 with status B, and the bill is created with two rows from
        // the paired arrays of 10 and 100.
        FinArBillDataVO header = new FinArBillDataVO();
        header.setCurrency(BaseDataTestProvider.getCurrencyCNY().getLong("id"));
        header.setExchangerate(BigDecimal.valueOf(1));
        header.setOrg(BaseDataTestProvider.getDetailInitOrg());
        header.setBillNo("AR_018_007-TEST"); //编号
        header.setBillStatus("B");

        DynamicObject finArBill = FinArBillTestDataProvider.createAR018FinBill(header,
                new BigDecimal[]{BigDecimal.valueOf(10), BigDecimal.valueOf(10)},
                new BigDecimal[]{BigDecimal.valueOf(100), BigDecimal.valueOf(100)});
        // The bill id and org id are kept so later tests and the parameter switch can reach them.
        this.finArBillId = finArBill.getLong("id");
        this.orgId = finArBill.getLong("org.id");
    }

    @Test
    @TestMethod(1)
    @DisplayName("自动收入确认校验")
    public void autoRevCfmTest() {
        // Switching the parameter on before the audit is what lets the audit produce a
        // confirmation bill by itself.
        setAutoRevCfm(true);

        OperationResult result = OperationServiceHelper.executeOperate("audit", "ar_finarbill",
                new Object[]{finArBillId}, OperateOption.create());
        OperationHelper.assertResult(result);

        try {
            Thread.sleep(5000);
        } catch (Exception ignored) {

        }

        // Recorded so that test 2 can delete this same bill.
        arRevCfmBillId = getAutoRevCfmId();

        //1.校验单据是否生成
        RevCfmTestHelper.checkAutoRevCfmExist(finArBillId, true);

        //2.校验收入确认是否结束
        assetFinishedStatus(finArBillId);
    }

    @Test
    @TestMethod(2)
    @DisplayName("自动收入确认单删除校验")
    public void autoRevCfmDeleteTest() {
        try {
            // A longer pause runs before the parameter is switched off and the auto bill is
            // touched.
            Thread.sleep(15000);
        } catch (Exception ignored) {

        }

        // Turned off before deletion, and it stays off for the manual tests that follow.
        setAutoRevCfm(false);
        // 更新单据来源
        String entrySql = "update t_ar_revcfmbill set fbillsrctype = '' where fid = " + arRevCfmBillId;
        DB.execute(DBRouteConst.AR, entrySql);

        //普通删除
        deleteBill("ar_revcfmbill", arRevCfmBillId);

        //1.校验单据是否删除
        RevCfmTestHelper.checkAutoRevCfmExist(finArBillId, false);

        //2.校验收入确认是否恢复
        assetInitStatus(finArBillId);
    }

    @Test
    @TestMethod(3)
    @DisplayName("按比例收入确认-手工部分收入确认")
    public void percentPartPushRevCfmTest1() {
        //1.下推生成收入确认单：明细按单据头20%比例确认
        arRevCfmBillId = pushRevCfm(true, BigDecimal.valueOf(20));

        //2.校验单据是否生成
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId, true);

        //3.校验收入确认功能是否生效
        DynamicObject finBill = getFinBill(finArBillId);
        // With 20% of each 1000 row confirmed, the checks expect 200 confirmed and 800 still open
        // per row, with the lock amounts unchanged.
        DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");

        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(0), BigDecimal.valueOf(200), BigDecimal.valueOf(800));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(1), BigDecimal.valueOf(200), BigDecimal.valueOf(800));
    }

    @Test
    @TestMethod(4)
    @DisplayName("按比例收入确认-手工剩余部分收入确认")
    public void percentPartPushRevCfmTest2() {
        // Pushing the remaining 80% (800 per row) brings each row to 1000 confirmed, which
        // assetFinishedStatus then checks.
        arRevCfmBillId2 = pushRevCfm(true, BigDecimal.valueOf(80));

        //2.校验单据是否生成
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId2, true);

        assetFinishedStatus(finArBillId);
    }

    @Test
    @TestMethod(5)
    @DisplayName("按比例收入确认-删除收入确认1")
    public void percentPartRevCfmDeleteTest1() {
        // Removes the 20% bill while the 80% bill remains.
        deleteBill("ar_revcfmbill", arRevCfmBillId);

        //1.校验单据是否删除
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId, false);

        //2.校验收入确认是否恢复
        DynamicObject finBill = getFinBill(finArBillId);
        DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");

        // After the 20% bill is gone, each row should show 800 confirmed and 200 open.
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(0), BigDecimal.valueOf(800), BigDecimal.valueOf(200));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(1), BigDecimal.valueOf(800), BigDecimal.valueOf(200));
    }

    @Test
    @TestMethod(6)
    @DisplayName("按比例收入确认-删除收入确认2")
    public void percentPartRevCfmDeleteTest2() {
        // Deleting the last remaining bill should return both rows to their initial state.
        deleteBill("ar_revcfmbill", arRevCfmBillId2);

        //1.校验单据是否删除
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId2, false);

        //2.校验收入确认是否恢复
        assetInitStatus(finArBillId);
    }

    @Test
    @TestMethod(7)
    @DisplayName("按金额收入确认-手工部分收入确认3")
    public void amtPartPushRevCfmTest1() {
        // Automatic confirmation stays off so that only the pushed bills confirm revenue.
        setAutoRevCfm(false);

        //1.下推生成收入确认单：明细行各按金额300确认
        arRevCfmBillId = pushRevCfm(false, BigDecimal.valueOf(300), BigDecimal.valueOf(300));

        //2.校验单据是否生成
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId, true);

        //3.校验收入确认功能是否生效
        DynamicObject finBill = getFinBill(finArBillId);
        DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");

        // Each row had 300 confirmed, so the checks expect 300 confirmed and 700 left.
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(0), BigDecimal.valueOf(300), BigDecimal.valueOf(700));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(1), BigDecimal.valueOf(300), BigDecimal.valueOf(700));
    }

    @Test
    @TestMethod(8)
    @DisplayName("按金额收入确认-手工剩余部分收入确认4")
    public void amtPartPushRevCfmTest2() {
        setAutoRevCfm(false);

        // Confirms the remaining 700 on each row, so 300 + 700 completes the 1000.
        arRevCfmBillId2 = pushRevCfm(false, BigDecimal.valueOf(700), BigDecimal.valueOf(700));

        //2.校验单据是否生成
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId2, true);

        assetFinishedStatus(finArBillId);
    }

    @Test
    @TestMethod(9)
    @DisplayName("按金额收入确认-删除收入确认3")
    public void amtPartRevCfmDeleteTest1() {
        // Deletes the 300 bill, leaving only the 700 bill.
        deleteBill("ar_revcfmbill", arRevCfmBillId);

        //1.校验单据是否删除
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId, false);

        //2.校验收入确认是否恢复
        DynamicObject finBill = getFinBill(finArBillId);
        DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");

        // With the 300 bill removed, each row should show 700 confirmed and 300 open.
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(0), BigDecimal.valueOf(700), BigDecimal.valueOf(300));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(1), BigDecimal.valueOf(700), BigDecimal.valueOf(300));
    }

    @Test
    @TestMethod(10)
    @DisplayName("按金额收入确认-删除收入确认4")
    public void amtPartRevCfmDeleteTest2() {
        // Removes the 700 bill, after which nothing should remain confirmed.
        deleteBill("ar_revcfmbill", arRevCfmBillId2);

        //1.校验单据是否删除
        RevCfmTestHelper.checkRevCfmExist(arRevCfmBillId2, false);

        //2.校验收入确认是否恢复
        assetInitStatus(finArBillId);
    }

    @Test
    @TestMethod(11)
    @DisplayName("下推调整单自动确认测试")
    public void adjustAutoRevTest() {
        setAutoRevCfm(true);

        // Pushes an adjustment of -1000 on each row, which is the full negative of the source
        // rows, and audits it with automatic confirmation on.
        long finAdjustBillId = pushAdjust(BigDecimal.valueOf(-1000), BigDecimal.valueOf(-1000));

        // The lookup result is not kept, so the test passes once the push, save and audit
        // assertions inside pushAdjust hold.
        BOTPHelper.findTargetBills("ar_finarbill", finAdjustBillId);

        //校验
        successAssert("下推调整单自动确认测试成功", null);
    }

    //初始
    protected void assetInitStatus(long finArBillId) {
        // The lock amounts are checked as 0 and 1000 in every state; only the confirmed amounts
        // change between the states checked here.
        DynamicObject finBill = getFinBill(finArBillId);
        DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");

        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));

        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));
    }

    //已完结
    protected void assetFinishedStatus(long finArBillId) {
        // Both rows must show the full 1000 confirmed and zero left.
        DynamicObject finBill = getFinBill(finArBillId);
        DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");

        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(0), BigDecimal.ZERO, BigDecimal.valueOf(1000));
        FinArBillTestChecker.validateDetailEntryLockAmt(detailEntries.get(1), BigDecimal.ZERO, BigDecimal.valueOf(1000));

        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(0), BigDecimal.valueOf(1000), BigDecimal.ZERO);
        FinArBillTestChecker.validateDetailEntryConfirmAmt(detailEntries.get(1), BigDecimal.valueOf(1000), BigDecimal.ZERO);
    }

    private void setAutoRevCfm(boolean open) {
        // Writes parameter ar_005 as "1" or "0" for orgId, so it must run after initData has set
        // orgId.
        Map<String, Object> params = new HashMap<>(16);
        params.put("ar_005", open ? "1" : "0");
        SystemParameterHelper.setSystemParameter(true, orgId, params);
    }

    private long pushRevCfm(boolean percentPush, BigDecimal... expected) {
        // Pushes the finance bill to a confirmation bill through the conversion rule with this id
        // and asserts that exactly one bill comes back.
        List<DynamicObject> revCfmBillList = BOTPHelper.push("ar_finarbill", "ar_revcfmbill", "732548615414756352", Collections.singletonList(finArBillId));
        KDAssert.assertTrue(revCfmBillList.size() == 1);
        DynamicObject revCfmBill = revCfmBillList.get(0);
        // In percentage mode only expected[0] is used, as a header percentage; in amount mode the
        // values are passed on as amounts per row, in row order.
        if (percentPush) {
            RevCfmTestHelper.setByHeadConfirmPercent(revCfmBill, expected[0]);
        } else {
            RevCfmTestHelper.setByHeadConfirmAmt(revCfmBill, expected);
        }
        // The bill number uses the source id and the post-incremented counter.
        revCfmBill.set("billno", "REV-TEST-" + finArBillId + "-" + revCfmBillIndex++);
        OperationResult result = OperationServiceHelper.executeOperate("save", "ar_revcfmbill", new DynamicObject[]{revCfmBill
        }, OperateOption.create());
        OperationHelper.assertResult(result);

        // After the save operation succeeds, the status is set to C and the bill is written again
        // by a direct save rather than an operation.
        revCfmBill.set("billstatus", "C");
        SaveServiceHelper.save(new DynamicObject[]{revCfmBill});
        // The id is read after saving, so it is the id of the stored bill.
        return revCfmBill.getLong("id");
    }

    private long pushAdjust(BigDecimal entryAmt1, BigDecimal entryAmt2) {
        //清除应收单
        String delTaskDefineSql = "delete from t_ar_finarbill where fbillno = 'AR_018_007-TEST-Adjust'";
        // Deletes any bill left under the adjustment number, so the fixed number set below does
        // not collide on a repeated run.
        DB.execute(DBRoute.of("ar"), delTaskDefineSql);

        // Uses a different conversion rule that targets ar_finarbill itself, and exactly one
        // adjustment bill is expected.
        List<DynamicObject> adjustBillList = BOTPHelper.push("ar_finarbill", "ar_finarbill", "646772185041512448", Collections.singletonList(finArBillId));
        KDAssert.assertEquals(1, adjustBillList.size());
        DynamicObject adjustBill = FinArBillTestHelper.setEntryAmount(adjustBillList.get(0), new BigDecimal[]{entryAmt1, entryAmt2});
        // The row amounts are set and the status is set to B before the save; the audit then runs
        // as a separate operation and must succeed.
        adjustBill.set("billstatus", "B");
        adjustBill.set("billno", "AR_018_007-TEST-Adjust");
        SaveServiceHelper.save(new DynamicObject[]{
                adjustBill
        });
        OperationResult result2 = OperationServiceHelper.executeOperate("audit", "ar_finarbill", new Object[]{adjustBill.getPkValue()}, OperateOption.create());
        OperationHelper.assertResult(result2);
        return adjustBill.getLong("id");
    }

    private long getAutoRevCfmId() {
        // Searches the downstream bills of the finance bill and takes those of type ar_revcfmbill.
        Map<String, HashSet<Long>> result = BOTPHelper.findTargetBills("ar_finarbill", finArBillId);
        Set<Long> revCfmIds = result.get("ar_revcfmbill");
        // The assertion fails unless exactly one confirmation bill is found, and that single id is
        // returned.
        KDAssert.assertEquals("自动收入确认单不唯一", 1, revCfmIds.size());
        return revCfmIds.iterator().next();
    }

}
