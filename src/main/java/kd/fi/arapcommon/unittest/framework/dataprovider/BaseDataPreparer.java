package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 应收应付单元测试基础数据预置: seeds the base data the AR/AP test scenes share, once per run (until
 * {@link #setFinishedToFalse()}): the test organisations (the init ones with started AR and AP), the test currencies
 * with an exchange-rate table and a USD-to-CNY rate, the periods of the current year, a bank, a partner that is
 * supplier, customer and business partner, a warehouse, a material with its unit, an expense item, a user and the
 * AR/AP payment properties. A row whose number already exists is kept as it is.
 */
public class BaseDataPreparer {
    /** Organisations without AR/AP initialisation. */
    static final String[] UNINIT_ORGS = {"UNITTESTORG-0001", "UNITTESTORG-0004", "UNITTESTORG-0005"};
    /** Organisations with AR/AP started at the first period of the year. */
    static final String[] INIT_ORGS = {"UNITTESTORG-0002", "UNITTESTORG-0003", "UNITTESTORG-0006", "UNITTESTORG-0007",
            "UNITTESTORG-0008", "UNITTESTORG-0009", "ADJEXCHORG-0001", "ADJEXCHORG-0002", "BADDEBTORG-0001"};
    static final String CNY = "UNITTEST_CNY";
    static final String USD = "UNITTEST_USD";
    static final String RATE_TABLE = "UNITTEST_RATETABLE";
    static final String PARTNER_NAME = "应收应付单元测试供应商和客户";
    static final String BIZPARTNER_NAME = "应收应付单元测试商务伙伴";
    static final String MATERIAL = "UNITTESTMATERIAL_001";
    static final String EXPENSE_ITEM = "UNITTESTEXPENSEITEM_001";
    /** The USD-to-CNY rate of the test rate table. */
    static final BigDecimal USD_RATE = new BigDecimal("7");

    /**
     * The flag is volatile so a reset from another thread is seen by the next prepare. prepare is
     * synchronized, so two seeds never run at once.
     */
    private static volatile boolean finished;

    private BaseDataPreparer() {
    }

    /** Makes the next {@link #prepare()} seed again. */
    public static void setFinishedToFalse() {
        finished = false;
    }

    /** Seeds the test base data unless it was seeded already in this run. */
    public static synchronized void prepare() {
        if (finished) {
            return;
        }
        DynamicObject cny = ensure("bd_currency", CNY, fields("name", "人民币(单元测试)", "amtprecision", 2, "priceprecision", 4));
        DynamicObject usd = ensure("bd_currency", USD, fields("name", "美元(单元测试)", "amtprecision", 2, "priceprecision", 4));
        DynamicObject rateTable = ensure("bd_exratetable", RATE_TABLE, fields("name", "单元测试汇率表"));
        // The rate row is looked up by the currency pair alone. If a USD-to-CNY row exists in any
        // table, it is kept and no row is added.
        if (BusinessDataServiceHelper.loadSingle("bd_exrate_tree", "id", new QFilter[]{
                new QFilter("orgcur.number", "=", USD).and(new QFilter("cur.number", "=", CNY))}) == null) {
            DynamicObject rate = BusinessDataServiceHelper.newDynamicObject("bd_exrate_tree");
            rate.set("exratetable", rateTable);
            rate.set("orgcur", usd);
            rate.set("cur", cny);
            // 1 USD = 7 CNY, effective from 1 January of the current year.
            rate.set("excval", USD_RATE);
            rate.set("effectdate", yearStart());
            SaveServiceHelper.save(new DynamicObject[]{rate});
        }
        DynamicObject periodType = ensure("bd_period_type", "UNITTESTPERIODTYPE_001", fields("name", "单元测试期间类型"));
        DynamicObject firstPeriod = null;
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        for (int month = 1; month <= 12; month++) {
            // %02d pads the month, so March gives the year followed by 03, and the numbers sort in
            // month order.
            String number = String.format("%d%02d", year, month);
            // clear() drops the time of day, so begin is midnight on the first of the month.
            cal.clear();
            cal.set(year, month - 1, 1);
            Date begin = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            // The first of the next month minus one day is the month's last day, for example 29
            // February in a leap year.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            DynamicObject period = ensure("bd_period", "UNITTESTPERIOD_" + number, fields("name", "UNITTESTPERIOD" + number,
                    "periodtype", periodType, "periodyear", year, "periodnumber", month, "begindate", begin,
                    "enddate", cal.getTime()));
            // Keeps the January period, which the init rows use as their start period.
            firstPeriod = firstPeriod == null ? period : firstPeriod;
        }
        for (String number : UNINIT_ORGS) {
            ensure("bos_org", number, fields("name", number));
        }
        for (String number : INIT_ORGS) {
            DynamicObject org = ensure("bos_org", number, fields("name", number));
            for (String init : new String[]{"ar_init", "ap_init"}) {
                // An init row is added per organisation and side only when none exists. An
                // existing row is kept even if its currency, table or period differ.
                if (BusinessDataServiceHelper.loadSingle(init, "id", new QFilter[]{new QFilter("org", "=", org.getPkValue())}) == null) {
                    DynamicObject row = BusinessDataServiceHelper.newDynamicObject(init);
                    row.set("org", org);
                    row.set("standardcurrency", cny);
                    row.set("exratetable", rateTable);
                    row.set("startperiod", firstPeriod);
                    row.set("startdate", yearStart());
                    row.set("isfinishinit", true);
                    SaveServiceHelper.save(new DynamicObject[]{row});
                }
            }
        }
        ensure("bd_bebank", "bebank_arapunittest", fields("name", "应收应付单元测试银行"));
        ensure("bd_supplier", "UNITTESTSUPPLIER_001", fields("name", PARTNER_NAME, "enable", "1"));
        ensure("bd_customer", "UNITTESTCUSTOMER_001", fields("name", PARTNER_NAME, "enable", "1"));
        ensure("bd_bizpartner", "UNITTESTBIZPARTNER_001", fields("name", BIZPARTNER_NAME, "enable", "1"));
        ensure("bd_warehouse", "UNITTEST_WAREHOUSE001", fields("name", "单元测试仓库"));
        DynamicObject unit = ensure("bd_measureunits", "UNITTESTUNITS_001", fields("name", "单元测试计量单位", "precision", 2));
        ensure("bd_material", MATERIAL, fields("name", "单元测试物料", "baseunit", unit));
        ensure("er_expenseitemedit", EXPENSE_ITEM, fields("name", "单元测试费用项目"));
        ensure("bos_user", "UNITTESTUSER_001", fields("name", "应收应付单元测试专用人员"));
        ensure("ar_payproperty", "UNITTESTAMTPROPERTY_001", fields("name", "单元测试款项性质", "isbasedonamt", false));
        ensure("ap_payproperty", "UNITTESTAMTPROPERTY_001", fields("name", "单元测试款项性质", "isbasedonamt", false));
        // This is set only after every save has returned. If a save throws, the next call seeds
        // again, and ensure keeps the rows already made.
        finished = true;
    }

    /** The row of the entity with that number; made with the given fields when there is none. */
    static DynamicObject ensure(String entity, String number, Map<String, Object> fields) {
        // Only the id is fetched by number; the full row is then loaded by its key.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(entity, "id", new QFilter[]{new QFilter("number", "=", number)});
        if (row != null) {
            return BusinessDataServiceHelper.loadSingle(row.getPkValue(), entity);
        }
        row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("number", number);
        fields.forEach(row::set);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return BusinessDataServiceHelper.loadSingle(row.getPkValue(), entity);
    }

    /**
     * Takes alternating key and value. An odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String key throws ClassCastException. LinkedHashMap sets the fields in the given order.
     */
    private static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Midnight of 1 January of the current year in the default time zone.
     */
    private static Date yearStart() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.clear();
        cal.set(year, Calendar.JANUARY, 1);
        return cal.getTime();
    }
}
