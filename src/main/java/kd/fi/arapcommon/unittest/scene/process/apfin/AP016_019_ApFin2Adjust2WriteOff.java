/*
 * Checks that an adjustment bill, created from an audited payable bill through the form's adjust
 * toolbar button, can be written off and then unaudited. Each test creates a source bill and calls
 * adjustBill to open, fill, submit, renumber and audit the adjustment. It then writes off the
 * adjustment and runs validateData. initData first deletes bills carrying the fixed adjustment
 * numbers, so each run starts without them. The third test marks the settle records as vouchered
 * before the write-off and expects red reversal records.
 */
package kd.fi.arapcommon.unittest.scene.process.apfin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.unittest.AbstractJUnitTestPlugIn;
import kd.fi.arapcommon.unittest.framework.check.FinApBillTestChecker;
import kd.fi.arapcommon.unittest.framework.check.SettleRecordTestChecker;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataTestProvider;
import kd.fi.arapcommon.unittest.framework.dataprovider.FinApBillTestDataProvider;
import kd.fi.arapcommon.unittest.framework.helper.FinApBillTestHelper;
import kd.fi.arapcommon.unittest.framework.helper.SettleRecordTestHelper;
import kd.fi.arapcommon.unittest.framework.helper.SimulatorTestHelper;

import org.junit.Test;

public class AP016_019_ApFin2Adjust2WriteOff extends AbstractJUnitTestPlugIn {

    /**
     * UI simulator bound to this plugin; adjustBill uses it to click the adjust toolbar item and
     * obtain the child form.
     */
    SimulatorTestHelper util = new SimulatorTestHelper(this);

    @Override
    public void initData() {
        super.initData();
        // These are the numbers adjustBill writes onto the adjustments, one per test.
        List<String> deleteFinApBills = Arrays.asList("AP016_019_adjust_1", "AP016_019_adjust_2", "AP016_019_adjust_3");
        DeleteServiceHelper.delete("ap_finapbill", new QFilter[] {new QFilter("billno", "in", deleteFinApBills)});
    }

    @TestMethod(1)
    @DisplayName("财务应付-调整 Then 调整-冲销（物料行,美元数据）")
    @Test
    public void ApFinUnitTest_001() {
        // The four flags select the bill's data variant; each test passes a distinct bill number
        // that adjustBill later looks up.
        DynamicObject finBill = FinApBillTestDataProvider.createFinApBill(false, true, true, true, "AP016_019_apfin_1");
        long finBillId = finBill.getLong("id");

        //调整单生单&提交
        long adjustBillId = adjustBill("AP016_019_apfin_1", "AP016_019_adjust_1");

        // The write-off targets the adjustment bill, not the original payable bill.
        DynamicObject writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(adjustBillId);
        long writeOffBillId = writeOffBill.getLong("id");

        // The original bill is expected back in its initial state even after the adjustment and
        // its write-off.
        validateData(finBillId, adjustBillId, writeOffBillId);

        //反审核冲销单
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[] {writeOffBill.getLong("id")}, OperateOption.create());
        // Unaudit of the write-off bill must succeed; the source and adjustment bills are left as
        // they are.
        assertTrue(unAudit.isSuccess());
    }

    @TestMethod(2)
    @DisplayName("财务应付-调整 Then 调整-冲销（计划行,人民币数据）")
    @Test
    public void ApFinUnitTest_002() {
        DynamicObject finBill = FinApBillTestDataProvider.createFinApBill(true, true, false, true, "AP016_019_apfin_2");
        long finBillId = finBill.getLong("id");

        long adjustBillId = adjustBill("AP016_019_apfin_2", "AP016_019_adjust_2");

        DynamicObject writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(adjustBillId);
        long writeOffBillId = writeOffBill.getLong("id");

        validateData(finBillId, adjustBillId, writeOffBillId);

        //反审核冲销单
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[] {writeOffBill.getLong("id")}, OperateOption.create());
        assertTrue(unAudit.isSuccess());
    }

    @TestMethod(3)
    @DisplayName("财务应付-调整 Then 调整-冲销（物料行,人民币，生成凭证后冲销）")
    public void ApFinUnitTest_003() {
        DynamicObject finBill = FinApBillTestDataProvider.createFinApBill(true, true, false, true, "AP016_019_apfin_3");
        long finBillId = finBill.getLong("id");


        long adjustBillId = adjustBill("AP016_019_apfin_3", "AP016_019_adjust_3");

        //结算记录标记为已生成凭证
        DynamicObject[] records = SettleRecordTestHelper.loadData(new Long[] {finBillId}, new Long[] {adjustBillId}, false);
        SettleRecordTestHelper.setIsVoucherToTrue(records);
        // Written off after the records are vouchered, so the reversal cannot simply remove them.
        DynamicObject writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(adjustBillId);
        long writeOffBillId = writeOffBill.getLong("id");

        //判断数据是否正确
        validateData(finBillId, adjustBillId, writeOffBillId);

        //生成凭证后的结算记录数据
        boolean isExists = SettleRecordTestHelper.existsWriteOff(new Long[] {finBillId}, new Long[] {adjustBillId}, false);
        assertEquals("已生成凭证的结算记录反结算未生成红冲结算记录。", true, isExists);

        //反审核冲销单
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[] {writeOffBill.getLong("id")}, OperateOption.create());
        // Unaudit must still succeed even though the settlement was vouchered.
        assertTrue(unAudit.isSuccess());
    }


    /**
     * The original bill must look as it did before adjusting. The adjustment and its write-off
     * must be finished, and settled against each other with matching amounts and journals. Exactly
     * four settle records must link the original bill and the adjustment.
     */
    private void validateData(long finBillId, long adjustBillId, long writeOffBillId) {
        //校验
        FinApBillTestChecker.validateInitialApFin(finBillId);
        //校验调整单
        FinApBillTestChecker.validateFinishApFin(adjustBillId, true, false);
        //校验冲销单
        FinApBillTestChecker.validateFinishApFin(writeOffBillId, true, false);
        //调整单结算金额回写校验
        SettleRecordTestChecker.checkSettleAmtAndJournal(new Long[] {adjustBillId}, new Long[] {writeOffBillId}, false);

        //结算记录信息（财务应付单与调整单结算记录为4条）
        DynamicObject[] records = SettleRecordTestHelper.loadData(new Long[] {finBillId}, new Long[] {adjustBillId}, false);
        assertEquals("财务应付单与调整单结算记录为4条", true, records.length == 4);
        SettleRecordTestChecker.checkSettleAmtAndJournal(new Long[] {finBillId}, new Long[] {adjustBillId}, false);
    }


    /**
     * 调整单新增
     *
     * @param sourceBillno 源单单据编号
     * @param adjustBillno 调整单单据编号
     * @return 调整单id
     */
    private long adjustBill(String sourceBillno, String adjustBillno) {
        // Positions the current list view on the source bill by number, so the toolbar click below
        // acts on that bill.
        FinApBillTestHelper.searchOneRowDataByBillNo(this, sourceBillno);
        // Opens the adjust form as a child view of the current view.
        IFormView adjustView = util.clickBarItemReturnChildView(getView(), "toolbarap", "tbladjust", "billmodify");
        IDataModel model = adjustView.getModel();
        // The expense item is set on rows 0 and 1, so the source bill must yield at least two rows
        // in this entry.
        model.setValue("expenseitem", BaseDataTestProvider.getExpenseItem(), 0);
        model.setValue("expenseitem", BaseDataTestProvider.getExpenseItem(), 1);
        model.setValue("adjusttype", "adjustinv");

        // Submitted through the form so that form-level handling runs; the primary key is read
        // only after the submit.
        adjustView.invokeOperation("submit");
        long adjustBillId = (long)model.getDataEntity().getPkValue();
        DynamicObject adjustBill = BusinessDataServiceHelper.loadSingle(adjustBillId, "ap_finapbill");
        // The generated number is replaced with the fixed one, so initData on a later run can find
        // and delete this bill.
        adjustBill.set("billno", adjustBillno);
        SaveServiceHelper.save(new DynamicObject[] {adjustBill});
        // The view is closed before the audit, which goes through the service layer and whose
        // result is not checked.
        adjustView.close();

        OperationServiceHelper.executeOperate("audit", "ap_finapbill", new Object[] {adjustBillId}, OperateOption.create());

        return adjustBillId;
    }
}
