/*
 * Checks that a financial payable bill with a split-off retention bill can be written off and then
 * restored, using the platform's bill operations and the shared test checkers. The test methods
 * run in TestMethod order and share srcBillId, premiumBillId and writeOffBill, so each _1 method
 * depends on the method before it. Each scenario creates a source bill, looks up its retention
 * bill, then submits and audits that retention bill. The source bill is then written off and
 * checked through validateData. Unauditing the write-off is checked through validateFinApBill, and
 * in the voucher scenario the retention bill is expected to refuse unaudit.
 */
package kd.fi.arapcommon.unittest.scene.process.apfin;

import java.math.BigDecimal;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.unittest.AbstractJUnitTestPlugIn;
import kd.bos.unittest.framework.KDAssert;
import kd.fi.arapcommon.unittest.framework.check.FinApBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinApBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.helper.FinApBillTestHelper;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;

import org.junit.Test;

public class AP016_015_ApFinPremium2WriteOffTest extends AbstractJUnitTestPlugIn {

    /**
     * Set by ApFinUnitTest_001, _002 and _003 and read by the _1 method that follows each one, so
     * a _1 method run on its own finds the default 0 here.
     */
    long srcBillId;
    long premiumBillId;
    /**
     * Assigned in 001, 002_1 and 003_1; 001_1 unaudits the bill that 001 stored here.
     */
    DynamicObject writeOffBill;

    @TestMethod(1)
    @DisplayName("财务应付-质保金 AND 财务应付-冲销（计划行,人民币数据）")
    @Test
    public void ApFinUnitTest_001() {
        // The third argument picks the row layout: the display names mark the true case as plan
        // rows and the false case (scenario 3) as material rows.
        DynamicObject finBill = FinApBillTestDataProvider.createFinApPremiumBill("AP016_015_apfin_1", false, true);
        srcBillId = finBill.getLong("id");
        // The retention bill is derived from the source bill, so it is found by the source id
        // rather than created directly.
        premiumBillId = FinApBillTestHelper.getPremiumBillId(srcBillId);

        OperateOption option = OperateOption.create();
        // The retention bill is submitted and then audited, in that order, with one shared option,
        // before the source bill can be written off.
        OperationServiceHelper.executeOperate("submit", "ap_finapbill", new Long[] {premiumBillId}, option);
        OperationServiceHelper.executeOperate("audit", "ap_finapbill", new Long[] {premiumBillId}, option);

        writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(srcBillId);
        assertNotNull(writeOffBill);

        // Checks both bills and their write-off bills, plus the settle records between source and
        // retention.
        validateData(srcBillId, premiumBillId);
    }

    @TestMethod(2)
    @DisplayName("财务应付-质保金 AND 财务应付-冲销（计划行,人民币数据）")
    @Test
    public void ApFinUnitTest_001_1() {
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[] {writeOffBill.getLong("id")}, OperateOption.create());
        assertEquals("冲销单反审核失败", true, unAudit.isSuccess());
        // After the write-off is undone, the source bill must show the partial-settlement figures
        // that validateFinApBill asserts.
        validateFinApBill(srcBillId);

        // The results of these two unaudits are not checked; only the final state asserted below
        // matters, which is the source bill back in its initial condition.
        OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Object[] {premiumBillId}, OperateOption.create());
        OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Object[] {srcBillId}, OperateOption.create());

        FinApBillTestChecker.validateInitialApFin(srcBillId);
    }

    @TestMethod(3)
    @DisplayName("财务应付-质保金 AND 财务应付-冲销（计划行,人民币数据,生成凭证再冲销）")
    @Test
    public void ApFinUnitTest_002() {
        DynamicObject finBill = FinApBillTestDataProvider.createFinApPremiumBill("AP016_015_apfin_2", false, true);
        srcBillId = finBill.getLong("id");
        premiumBillId = FinApBillTestHelper.getPremiumBillId(srcBillId);

        OperateOption option = OperateOption.create();
        OperationServiceHelper.executeOperate("submit", "ap_finapbill", new Long[] {premiumBillId}, option);
        OperationResult operationResult = OperationServiceHelper.executeOperate("audit", "ap_finapbill", new Long[] {premiumBillId}, option);

        // Marks the source-to-retention settle records as vouchered, so the write-off in
        // ApFinUnitTest_002_1 runs against vouchered records.
        assertTrue(operationResult.isSuccess());
        DynamicObject[] records = SettleRecordTestHelper.loadData(new Long[] {srcBillId}, new Long[] {premiumBillId}, false);
        SettleRecordTestHelper.setIsVoucherToTrue(records);
    }

    @TestMethod(4)
    @DisplayName("财务应付-质保金 AND 财务应付-冲销（计划行,人民币数据,生成凭证再冲销）")
    @Test
    public void ApFinUnitTest_002_1() {
        writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(srcBillId);
        validateData(srcBillId, premiumBillId);

        // Because the records were vouchered, reversing the settlement must add red reversal
        // records rather than remove the originals.
        boolean isExists = SettleRecordTestHelper.existsWriteOff(new Long[] {srcBillId}, new Long[] {premiumBillId}, false);
        assertEquals("已生成凭证的结算记录反结算未生成红冲结算记录。", true, isExists);


        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[] {writeOffBill.getLong("id")}, OperateOption.create());
        assertEquals("冲销单反审核失败", true, unAudit.isSuccess());
        validateFinApBill(srcBillId);

        // The retention bill's settlement is vouchered, so its unaudit must fail; get(0) throws if
        // the result carries no error, which also fails the test.
        OperationResult unAudit1 = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Object[] {premiumBillId}, OperateOption.create());
        assertEquals(true, unAudit1.getAllErrorOrValidateInfo().get(0).getMessage().contains("已生成凭证，无法反审核。"));
    }

    @TestMethod(5)
    @DisplayName("财务应付-质保金 AND 财务应付-冲销（物料行,人民币数据）")
    @Test
    public void ApFinUnitTest_003() {
        // False here selects the material-row layout named in the display name, unlike the
        // plan-row scenarios.
        DynamicObject finBill = FinApBillTestDataProvider.createFinApPremiumBill("AP016_015_apfin_3", false, false);
        srcBillId = finBill.getLong("id");
        premiumBillId = FinApBillTestHelper.getPremiumBillId(srcBillId);

        OperateOption option = OperateOption.create();
        OperationServiceHelper.executeOperate("submit", "ap_finapbill", new Long[] {premiumBillId}, option);
        OperationResult operationResult = OperationServiceHelper.executeOperate("audit", "ap_finapbill", new Long[] {premiumBillId}, option);

        assertTrue(operationResult.isSuccess());
    }

    @TestMethod(6)
    @DisplayName("财务应付-质保金 AND 财务应付-冲销（物料行,人民币数据）")
    @Test
    public void ApFinUnitTest_003_1() {

        // Continues from ApFinUnitTest_003, which left the retention bill audited and the settle
        // records unvouchered.
        writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(srcBillId);
        validateData(srcBillId, premiumBillId);

        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[] {writeOffBill.getLong("id")}, OperateOption.create());
        assertEquals("冲销单反审核失败", true, unAudit.isSuccess());
        validateFinApBill(srcBillId);

        OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Object[] {premiumBillId}, OperateOption.create());
        OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Object[] {srcBillId}, OperateOption.create());

        FinApBillTestChecker.validateInitialApFin(srcBillId);
    }

    /**
     * Checks each bill paired with its own write-off: source first, then retention.
     * validateFinishApFin gets true as the third argument for the source pair and false for the
     * retention pair. Finally it requires exactly four settle records between source and
     * retention.
     */
    private void validateData(long srcBillId, long premiumBillId) {
        //源单校验
        FinApBillTestChecker.validateFinishApFin(srcBillId, true, true);
        //获取源单冲销单
        long srcWriterOffId = FinApBillTestHelper.getWriteOffBillId(srcBillId);
        //源单应付校验核销记录数据
        FinApBillTestChecker.validateApFinVerifyRecordData(srcBillId, srcWriterOffId);
        //源单结算金额回写校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(new Long[] {srcBillId}, new Long[] {srcWriterOffId}, false);
        //校验源单冲销单
        FinApBillTestChecker.validateFinishApFin(srcWriterOffId, true, true);

        //质保金校验
        FinApBillTestChecker.validateFinishApFin(premiumBillId, true, false);
        long premiumWriterOffId = FinApBillTestHelper.getWriteOffBillId(premiumBillId);
        SettleRecordTestChecker.checkSettleAmtAndJournal(new Long[] {premiumBillId}, new Long[] {premiumWriterOffId}, false);
        //校验质保金冲销单
        FinApBillTestChecker.validateFinishApFin(premiumWriterOffId, true, false);

        DynamicObject[] settleRecords = SettleRecordTestHelper.loadData(new Long[] {srcBillId}, new Long[] {premiumBillId}, false);
        // Exactly four records are expected; any other count fails with the message.
        assertEquals("源财务应付单和质保金的结算记录应该为4条", true, settleRecords.length == 4);
        SettleRecordTestChecker.checkSettleAmtAndJournal(settleRecords);
    }

    /**
     * Expected state of the source bill once its write-off is unaudited but the retention
     * settlement remains. Every row splits 20/80: the header gives 80 and 20 out of a verify
     * amount of 100. The two detail rows hold 70 and 30, split 14/56 and 6/24 (14 is 20% of 70,
     * and 6 is 20% of 30). Adding 14+6 gives 20, and 56+24 gives 80, matching the header.
     */
    private void validateFinApBill(long finBillId) {
        DynamicObject finBill = BusinessDataServiceHelper.loadSingle(finBillId, "ap_finapbill");
        KDAssert.assertEquals("应付单表头结算状态应为部分结算", "partsettle", finBill.getString("settlestatus"));
        //[正式金额，人民币金额，未结算正式金额，未结算金额]
        FinApBillTestChecker.validateApFinHeadSettleAmt(finBill, BigDecimal.valueOf(80), BigDecimal.valueOf(80), BigDecimal.valueOf(20), BigDecimal.valueOf(20));

        //应付核销金额~~~
        FinApBillTestChecker.validateApFinHeadVerifyData(finBill, "10", BigDecimal.valueOf(100));
        DynamicObjectCollection detailEntry = finBill.getDynamicObjectCollection("detailentry");
        DynamicObjectCollection planEntity = finBill.getDynamicObjectCollection("planentity");

        // Assumes the source bill has at least two detail rows and two plan rows; get throws
        // otherwise.
        DynamicObject entry = detailEntry.get(0);

        FinApBillTestChecker.validateApFinDetailSettleAmt(entry, BigDecimal.valueOf(14), BigDecimal.valueOf(14), BigDecimal.valueOf(56), BigDecimal.valueOf(56));
        //实付金额~~~核销状态
        FinApBillTestChecker.validateApFinDetailVerifyData(entry, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.valueOf(70));
        // Lock amounts repeat the same 14/56 split as the settle amounts on this row.
        FinApBillTestChecker.validateApFinDetailLockAmt(entry, BigDecimal.valueOf(14), BigDecimal.valueOf(56));


        entry = detailEntry.get(1);

        FinApBillTestChecker.validateApFinDetailSettleAmt(entry, BigDecimal.valueOf(6), BigDecimal.valueOf(6), BigDecimal.valueOf(24), BigDecimal.valueOf(24));
        //实付金额~~~核销状态
        FinApBillTestChecker.validateApFinDetailVerifyData(entry, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.valueOf(30));
        FinApBillTestChecker.validateApFinDetailLockAmt(entry, BigDecimal.valueOf(6), BigDecimal.valueOf(24));


        // Plan rows carry the same 70/30 proportions as the detail rows, so their expected values
        // match row for row.
        entry = planEntity.get(0);
        FinApBillTestChecker.validateApFinPlanSettleAmt(entry, BigDecimal.valueOf(14), BigDecimal.valueOf(14), BigDecimal.valueOf(56), BigDecimal.valueOf(56));

        entry = planEntity.get(1);
        FinApBillTestChecker.validateApFinPlanSettleAmt(entry, BigDecimal.valueOf(6), BigDecimal.valueOf(6), BigDecimal.valueOf(24), BigDecimal.valueOf(24));

        // Plan lock amounts again mirror the 14/56 and 6/24 settle split.
        FinApBillTestChecker.validateApFinPlanLockAmt(planEntity.get(0), BigDecimal.valueOf(14), BigDecimal.valueOf(56));
        FinApBillTestChecker.validateApFinPlanLockAmt(planEntity.get(1), BigDecimal.valueOf(6), BigDecimal.valueOf(24));
    }
}
