/*
 * Runs a payable adjust-then-write-off scenario. Each case creates a financial payable bill and
 * adjusts it through the list's adjust toolbar button, which submits and audits an adjustment
 * bill. It then writes off the source bill and checks the source, adjustment and write-off bills,
 * the verification records and the settle records. Each case ends by unauditing the write-off
 * bill. initData deletes adjustment bills from earlier runs, so the fixed bill numbers that
 * adjustBill assigns can be used again.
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

/**
 * 原单：财务应付单
 * 中间单据: 应付调整单
 * 更新单据：财务应付单
 */
public class AP016_020_ApFin2AdjustThenApFin2WriteOff extends AbstractJUnitTestPlugIn {
    /**
     * Bound to this plug-in. adjustBill uses it to click a toolbar button on the current view and
     * get back the child view that opens.
     */
    SimulatorTestHelper util = new SimulatorTestHelper(this);

    @Override
    public void initData() {
        super.initData();
        //删除应付调整单
        List<String> deleteFinAps = Arrays.asList("AP016_020_adjust_1", "AP016_020_adjust_2", "AP016_020_adjust_3");
        // Adjustment bills are stored in the same ap_finapbill entity as the source bills, so they
        // are deleted there by the three numbers that adjustBill gives them.
        DeleteServiceHelper.delete("ap_finapbill", new QFilter[]{new QFilter("billno", "in", deleteFinAps)});
    }

    /**
     * 物料行+美元数据
     */
    @TestMethod(1)
    @DisplayName("财务应付-调整 Then 财务应付-冲销（物料行,美元数据）")
    @Test
    public void ApFinUnitTest_001() {
        // adjustBill later searches the list for this bill number, so the two strings must match.
        DynamicObject finBill = FinApBillTestDataProvider.createFinApBill(false, true, true, true, "AP016_020_apfin_1");
        long finBillId = finBill.getLong("id");
        //1.源单应付调整
        long adjustBillId = adjustBill("AP016_020_apfin_1", "AP016_020_adjust_1");
        //2.源单财务应付冲销
        DynamicObject writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(finBillId);
        long writeOffBillId = writeOffBill.getLong("id");
        //3.校验结果
        validateData(finBillId, adjustBillId, writeOffBillId, false);
        //反审核
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[]{writeOffBill.getLong("id")}, OperateOption.create());
        // The write-off bill, already audited and checked above, must also unaudit successfully.
        assertTrue(unAudit.isSuccess());

    }


    /**
     * 物料行+人民币数据
     */
    @TestMethod(2)
    @DisplayName("财务应付-调整 Then 财务应付-冲销（物料行,人民币数据）")
    @Test
    public void ApFinUnitTest_002() {
        DynamicObject finBill = FinApBillTestDataProvider.createFinApBill(true, false, true, true, "AP016_020_apfin_2");
        long finBillId = finBill.getLong("id");
        //1.源单财务应付调整
        long adjustBillId = adjustBill("AP016_020_apfin_2", "AP016_020_adjust_2");
        //2.源单应付冲销
        DynamicObject writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(finBillId);
        long writeOffBillId = writeOffBill.getLong("id");
        //3.校验结果
        validateData(finBillId, adjustBillId, writeOffBillId, false);
        //反审核
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[]{writeOffBill.getLong("id")}, OperateOption.create());
        assertTrue(unAudit.isSuccess());
    }

    /**
     * 计划行+人民币数据+凭证
     */
    @TestMethod(3)
    @DisplayName("财务应付-调整 Then 财务应付-冲销（计划行,人民币数据,生成凭证）")
    @Test
    public void ApFinUnitTest_003() {
        // The same arguments as the first case are passed here. Only the steps after the
        // adjustment differ.
        DynamicObject finBill = FinApBillTestDataProvider.createFinApBill(false, true, true, true, "AP016_020_apfin_3");
        long finBillId = finBill.getLong("id");
        //1.源单财务应付调整
        long adjustBillId = adjustBill("AP016_020_apfin_3", "AP016_020_adjust_3");
        //结算记录变更为已生成凭证
        DynamicObject[] records = SettleRecordTestHelper.loadData(new Long[]{finBillId}, new Long[]{adjustBillId}, false);
        // Marks the settle records between the source bill and the adjustment bill as
        // voucher-generated before the write-off runs, for the check that follows.
        SettleRecordTestHelper.setIsVoucherToTrue(records);
        //2.源单应付冲销
        DynamicObject writeOffBill = FinApBillTestHelper.executeAndGetWriteOffBill(finBillId);
        long writeOffBillId = writeOffBill.getLong("id");
        //3.校验结果
        validateData(finBillId, adjustBillId, writeOffBillId, false);
        // Only this case asserts that write-off settle records exist between the source and
        // adjustment bills. The message says they are expected because those records were flagged
        // as voucher-generated.
        boolean isExists = SettleRecordTestHelper.existsWriteOff(new Long[]{finBillId}, new Long[]{adjustBillId}, false);
        assertEquals("已生成凭证的结算记录反结算未生成红冲结算记录。", true, isExists);
        //反审核
        OperationResult unAudit = OperationServiceHelper.executeOperate("unaudit", "ap_finapbill", new Long[]{writeOffBill.getLong("id")}, OperateOption.create());
        assertEquals(true, unAudit.isSuccess());
    }

    /**
     * 数据校验
     */
    private void validateData(long finBillId, long adjustBillId, long writeOffBillId, boolean isRedWriteOff) {
        //校验应付单
        FinApBillTestChecker.validateFinishApFin(finBillId, true, true);
        //调整单
        FinApBillTestChecker.validateInitialApFin(adjustBillId);
        //生成的应付冲销单
        FinApBillTestChecker.validateFinishApFin(writeOffBillId, true, true);

        //校验原应付结算金额
        SettleRecordTestChecker.checkSettleAmtAndJournal(new Long[]{finBillId}, new Long[]{writeOffBillId}, false);

        //校验核销记录
        FinApBillTestChecker.validateApFinVerifyRecordData(finBillId, writeOffBillId);
        //查询应付单据和调整单的结算记录
        DynamicObject[] records = SettleRecordTestHelper.loadData(new Long[]{finBillId}, new Long[]{adjustBillId}, false);
        // After the write-off, the source and adjustment bills must be linked by exactly four
        // settle records.
        assertEquals("财务应付单与调整单结算记录为4条", true, records.length == 4);

        // Settle amounts and journals are checked for the source–adjustment pair as well as the
        // source–write-off pair checked earlier.
        SettleRecordTestChecker.checkSettleAmtAndJournal(new Long[]{finBillId}, new Long[]{adjustBillId}, false);

    }


    /**
     * 调整单
     */
    private long adjustBill(String sourceBillno, String adjustBillno) {
        // Selects the source bill's row in the list by bill number, so the adjust button acts on
        // that bill.
        FinApBillTestHelper.searchOneRowDataByBillNo(this, sourceBillno);
        // Clicking tbladjust in toolbarap returns the adjustment form, opened as a child of the
        // list view.
        IFormView adjustView = util.clickBarItemReturnChildView(getView(), "toolbarap", "tbladjust", "billmodify");
        IDataModel model = adjustView.getModel();
        // Sets the expense item on entry rows 0 and 1, so the adjustment form must have at least
        // two entry rows.
        model.setValue("expenseitem", BaseDataTestProvider.getExpenseItem(), 0);
        model.setValue("expenseitem", BaseDataTestProvider.getExpenseItem(), 1);
        model.setValue("adjusttype", "adjustinv");
        adjustView.invokeOperation("submit");
        // Reads the primary key from the submitted model and reloads the bill from storage. The
        // new number is then saved on the stored record, not only on the form.
        long adjustBillId = (long) model.getDataEntity().getPkValue();
        DynamicObject adjustBill = BusinessDataServiceHelper.loadSingle(adjustBillId, "ap_finapbill");
        // The fixed number lets initData find and delete this bill on the next run.
        adjustBill.set("billno", adjustBillno);
        SaveServiceHelper.save(new DynamicObject[]{adjustBill});
        // Closes the form before auditing. The audit then runs on the saved id through the
        // operation service.
        adjustView.close();
        OperationServiceHelper.executeOperate("audit", "ap_finapbill", new Object[]{adjustBillId}, OperateOption.create());
        return adjustBillId;
    }

}
