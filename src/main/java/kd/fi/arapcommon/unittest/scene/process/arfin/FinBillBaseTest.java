package kd.fi.arapcommon.unittest.scene.process.arfin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.unittest.AbstractJUnitTestPlugIn;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataPreparer;

/**
 * 财务应收单场景基类: a scene about one finance receivable; the shared test base data is seeded before the scene's
 * own data.
 */
public abstract class FinBillBaseTest extends AbstractJUnitTestPlugIn {
    /** The scene's finance receivable. */
    protected long finArBillId;

    @Override
    public void initData() {
        // The parent's data comes first, then the shared base data. A subclass that calls
        // super.initData() before seeding its own data finds the base data already there.
        super.initData();
        BaseDataPreparer.prepare();
    }

    /** The finance receivable as stored. */
    protected DynamicObject getFinBill(long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "ar_finarbill");
        // Fails the test with the bill's id when the bill is not stored, for example after it has
        // been deleted.
        assertNotNull("财务应收单 " + billId, bill);
        return bill;
    }

    /** Deletes the bill by its delete operation, which must succeed. */
    protected void deleteBill(String entity, long billId) {
        // The result is asserted, so a failed delete stops the test here.
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("delete", entity, new Object[]{billId},
                OperateOption.create()));
    }
}
