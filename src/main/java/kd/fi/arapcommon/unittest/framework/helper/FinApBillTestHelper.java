package kd.fi.arapcommon.unittest.framework.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.unittest.FormSimulator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.unittest.AbstractJUnitTestPlugIn;
import kd.fi.arapcommon.helper.OperationHelper;

import org.junit.Assert;

/**
 * 财务应付单测试帮助: finds the bills the AP operations make from a finance payable (its premium bill, its write-off
 * bill) by their source bill, and runs the write-off.
 */
public class FinApBillTestHelper {
    private static final String ENTITY = "ap_finapbill";

    private FinApBillTestHelper() {
    }

    /** 质保金单: the premium bill split from the source bill. */
    public static long getPremiumBillId(long srcBillId) {
        // Premium bills are matched by their source bill and the ispremium flag. No other property
        // tells them apart from the source bill.
        return madeFrom(srcBillId, new QFilter("ispremium", "=", true), "质保金单");
    }

    /** 冲销单: the write-off bill of the bill. */
    public static long getWriteOffBillId(long billId) {
        return madeFrom(billId, new QFilter("iswrittenoff", "=", true), "冲销单");
    }

    /** Writes the bill off (operation "writeoff") and answers the write-off bill. */
    public static DynamicObject executeAndGetWriteOffBill(long billId) {
        // The write-off's result is asserted first, so the lookup below runs only after the
        // write-off has been made.
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("writeoff", ENTITY, new Object[]{billId},
                OperateOption.create()));
        // madeFrom fails the step when no write-off bill names this bill as its source, so
        // loadSingle always gets an id that exists.
        return BusinessDataServiceHelper.loadSingle(getWriteOffBillId(billId), ENTITY);
    }

    /**
     * Finds the bill by its number and picks its row in the scene's bill list, as a user searching the list for
     * it would; fails the step when no bill has that number.
     */
    public static void searchOneRowDataByBillNo(AbstractJUnitTestPlugIn scene, String billno) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "id", new QFilter[]{new QFilter("billno", "=", billno)});
        Assert.assertNotNull("财务应付单 " + billno, row);
        // The row is picked by the bill's id, so the bill number only serves to find that id.
        FormSimulator.selectRows(scene.getView(), row.getLong("id"));
    }

    /**
     * Finds the bill made from srcBillId that also matches kind, and fails the step when there is
     * none. The argument what only names the bill in the failure message.
     */
    private static long madeFrom(long srcBillId, QFilter kind, String what) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "id",
                new QFilter[]{new QFilter("sourcebillid", "=", srcBillId), kind});
        Assert.assertNotNull(what + " of bill " + srcBillId, row);
        return row.getLong("id");
    }
}
