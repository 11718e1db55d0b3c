/*
 * Read access to the seeded unit-test base data. Each getter goes through load, which first calls
 * BaseDataPreparer.prepare, so the first call in a run seeds the data. Rows are found by number,
 * or by name for the supplier and customer, and come back fully loaded or as null.
 */
package kd.fi.arapcommon.unittest.framework.dataprovider;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 单元测试基础数据: the seeded test base data by role, seeding it first when this run has not yet
 * ({@link BaseDataPreparer}).
 */
public class BaseDataTestProvider {

    private BaseDataTestProvider() {
    }

    /** 费用项目 */
    public static DynamicObject getExpenseItem() {
        return byNumber("er_expenseitemedit", BaseDataPreparer.EXPENSE_ITEM);
    }

    /** 人民币 */
    public static DynamicObject getCurrencyCNY() {
        return byNumber("bd_currency", BaseDataPreparer.CNY);
    }

    /** 美元 */
    public static DynamicObject getCurrencyUSD() {
        return byNumber("bd_currency", BaseDataPreparer.USD);
    }

    /** 按明细初始化的组织 */
    public static DynamicObject getDetailInitOrg() {
        // This number is among BaseDataPreparer.INIT_ORGS, so the organisation has AR and AP init
        // rows.
        return byNumber("bos_org", "UNITTESTORG-0002");
    }

    /** 供应商 */
    public static DynamicObject getSupplier() {
        // Found by name because the supplier and the customer share PARTNER_NAME but are seeded
        // under different numbers.
        return byName("bd_supplier", BaseDataPreparer.PARTNER_NAME);
    }

    /** 客户 */
    public static DynamicObject getCustomer() {
        return byName("bd_customer", BaseDataPreparer.PARTNER_NAME);
    }

    /** 物料 */
    public static DynamicObject getMaterial() {
        return byNumber("bd_material", BaseDataPreparer.MATERIAL);
    }

    /** 款项性质 of the AR or AP side */
    public static DynamicObject getPayProperty(boolean isAr) {
        return byNumber(isAr ? "ar_payproperty" : "ap_payproperty", "UNITTESTAMTPROPERTY_001");
    }

    /** The USD-to-CNY rate of the test rate table. */
    public static java.math.BigDecimal getUsdRate() {
        // Returns the constant directly, without lookup or seeding.
        return BaseDataPreparer.USD_RATE;
    }

    private static DynamicObject byNumber(String entity, String number) {
        return load(entity, new QFilter("number", "=", number));
    }

    private static DynamicObject byName(String entity, String name) {
        return load(entity, new QFilter("name", "=", name));
    }

    private static DynamicObject load(String entity, QFilter filter) {
        // Only the first call in a run does work; later calls return at once until
        // setFinishedToFalse.
        BaseDataPreparer.prepare();
        DynamicObject row = BusinessDataServiceHelper.loadSingle(entity, "id", new QFilter[]{filter});
        // The first query reads only the id; the row is then reloaded by primary key to get all
        // its fields, and null passes through when nothing matched.
        return row == null ? null : BusinessDataServiceHelper.loadSingle(row.getPkValue(), entity);
    }
}
