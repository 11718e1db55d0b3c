/*
 * Clears and then rebuilds the shared base data that the AR/AP unit tests run against. The first
 * test method, ordered first by TestMethod(1), deletes each record tagged with fixed test numbers
 * or names. These cover org-scoped initialisation records, the test orgs, currencies and exchange
 * rates, partners, a warehouse, periods, material, users and costing setup. The second method then
 * reruns the data preparer unless the insertArApUnitTestBaseData config value is the string
 * "false". The two are meant to run in that order, so the preparer works on the emptied set.
 */
package kd.fi.arapcommon.unittest.scene.basic;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.unittest.AbstractJUnitTestPlugIn;
import kd.fi.arapcommon.unittest.framework.dataprovider.BaseDataPreparer;
import kd.fi.arapcommon.util.StdConfig;

import org.junit.Test;

public class ArApInitBaseDataUnitTest extends AbstractJUnitTestPlugIn {

    /**
     * Each org number here must also appear in the list built in initTest. Both the org-id lookup
     * and the final bos_org delete read that list, so an org left out keeps its org-scoped rows.
     */
    private static final String unInitOrgNo = "UNITTESTORG-0001";
    private static final String detailInitOrgNo = "UNITTESTORG-0002";
    private static final String planInitOrgNo = "UNITTESTORG-0003";
    private static final String unInitOrgNo2 = "UNITTESTORG-0004";
    private static final String unInitOrgNo3 = "UNITTESTORG-0005";
    private static final String detailInitOrgNo2 = "UNITTESTORG-0006";
    private static final String planInitOrgNo2 = "UNITTESTORG-0007";
    private static final String intertemporalOrgNo = "UNITTESTORG-0008";
    private static final String invoiceMatchOrgNo = "UNITTESTORG-0009";
    private static final String adjExchOrgNo = "ADJEXCHORG-0001";
    private static final String adjExchOrg2No = "ADJEXCHORG-0002";
    private static final String badDebtOrgNo = "BADDEBTORG-0001";

    @TestMethod(1)
    @DisplayName("应收应付单元测试初始化数据")
    @Test
    public void initTest() {
        List<String> orgNumbers = Arrays.asList(unInitOrgNo, detailInitOrgNo, planInitOrgNo,
            unInitOrgNo2, unInitOrgNo3, detailInitOrgNo2, planInitOrgNo2, intertemporalOrgNo, adjExchOrgNo, adjExchOrg2No, badDebtOrgNo,invoiceMatchOrgNo);
        // The org ids are read before anything is deleted because the ap_init through
        // bos_org_structure deletes filter on org id, not number. Once the bos_org rows are gone,
        // these ids could no longer be looked up.
        DynamicObjectCollection orgs =
            QueryServiceHelper.query("bos_org", "id", new QFilter[] {new QFilter("number", "in", orgNumbers)});
        // Collecting into a set drops repeated ids, and only orgs that currently exist contribute
        // an id.
        Set<Long> orgIds = orgs.stream().map(org -> org.getLong("id")).collect(Collectors.toSet());
        // 清除基础数据和相关信息
        DeleteServiceHelper.delete("ap_init", new QFilter[] {new QFilter("org", "in", orgIds)});
        DeleteServiceHelper.delete("ar_init", new QFilter[] {new QFilter("org", "in", orgIds)});
        DeleteServiceHelper.delete("cas_cashmgtinit", new QFilter[] {new QFilter("org", "in", orgIds)});
        DeleteServiceHelper.delete("im_invstart", new QFilter[] {new QFilter("org", "in", orgIds)});
        // The org structure rows are removed before the orgs they reference, which are deleted on
        // the next line by number.
        DeleteServiceHelper.delete("bos_org_structure", new QFilter[] {new QFilter("org", "in", orgIds)});
        DeleteServiceHelper.delete("bos_org", new QFilter[] {new QFilter("number", "in", orgNumbers)});
        // The exchange-rate tree row is matched on both its org currency and its target currency,
        // and it is deleted before the two test currencies it points to.
        QFilter filter = new QFilter("orgcur.number", "=", "UNITTEST_USD");
        filter.and(new QFilter("cur.number", "=", "UNITTEST_CNY"));
        DeleteServiceHelper.delete("bd_exrate_tree", new QFilter[] {filter});
        DeleteServiceHelper.delete("bd_currency",
            new QFilter[] {new QFilter("number", "in", Arrays.asList("UNITTEST_USD", "UNITTEST_CNY"))});
        // The exchange-rate table, bank and partner records are each matched on a single fixed
        // test number or name.
        DeleteServiceHelper.delete("bd_exratetable", new QFilter[] {new QFilter("number", "=", "UNITTEST_RATETABLE")});
        DeleteServiceHelper.delete("bd_bebank", new QFilter[] {new QFilter("number", "=", "bebank_arapunittest")});
        // One pair of names covers suppliers, customers and business partners, so the same list
        // feeds all three deletes.
        List<String> names = Arrays.asList("应收应付单元测试供应商和客户", "应收应付单元测试商务伙伴");
        DeleteServiceHelper.delete("bd_supplier", new QFilter[] {new QFilter("name", "in", names)});
        DeleteServiceHelper.delete("bd_customer", new QFilter[] {new QFilter("name", "in", names)});
        DeleteServiceHelper.delete("bd_bizpartner", new QFilter[] {new QFilter("name", "in", names)});
        // The warehouse setup is matched through its warehouse's number and is removed before the
        // warehouse itself.
        DeleteServiceHelper.delete("im_warehousesetup",
            new QFilter[] {new QFilter("warehouse.number", "=", "UNITTEST_WAREHOUSE001")});
        DeleteServiceHelper.delete("bd_warehouse",
            new QFilter[] {new QFilter("number", "=", "UNITTEST_WAREHOUSE001")});
        DeleteServiceHelper.delete("er_expenseitemedit",
            new QFilter[] {new QFilter("number", "=", "UNITTESTEXPENSEITEM_001")});
        // The trailing % lets this delete catch every period whose name begins with
        // UNITTESTPERIOD, whatever its suffix.
        DeleteServiceHelper.delete("bd_period", new QFilter[] {new QFilter("name", "like", "UNITTESTPERIOD%")});
        DeleteServiceHelper.delete("bd_period_type",
            new QFilter[] {new QFilter("number", "in", "UNITTESTPERIODTYPE_001")});
        DeleteServiceHelper.delete("bd_periodoutline_tree",
            new QFilter[] {new QFilter("number", "like", "UNITTESTPERIODTREE_%")});
        DeleteServiceHelper.delete("bd_material", new QFilter[] {new QFilter("number", "=", "UNITTESTMATERIAL_001")});
        DeleteServiceHelper.delete("bd_measureunits", new QFilter[] {new QFilter("number", "=", "UNITTESTUNITS_001")});
        // The test user is deleted by number and again by name, so a user with the test name but a
        // different number is also cleared.
        DeleteServiceHelper.delete("bos_user", new QFilter[]{new QFilter("number", "=","UNITTESTUSER_001")});
        DeleteServiceHelper.delete("bos_user", new QFilter[]{new QFilter("name", "=","应收应付单元测试专用人员")});
        // Receivable and payable payment properties share one test number and are deleted from
        // both entities.
        DeleteServiceHelper.delete("ar_payproperty", new QFilter[]{new QFilter("number", "=","UNITTESTAMTPROPERTY_001")});
        DeleteServiceHelper.delete("ap_payproperty", new QFilter[]{new QFilter("number", "=","UNITTESTAMTPROPERTY_001")});
        // The costing control entity, calculation range, cost account, calculation policy and
        // accounting system are each removed by their fixed test number.
        DeleteServiceHelper.delete("cal_sysctrlentity", new QFilter[]{new QFilter("number", "=","UNITITEST_CTRL001")});
        DeleteServiceHelper.delete("cal_bd_calrange", new QFilter[]{new QFilter("number", "=","UNITITEST_RANGE001")});
        DeleteServiceHelper.delete("cal_bd_costaccount", new QFilter[]{new QFilter("number", "=","UNITTEST_ACCOUNT001")});
        DeleteServiceHelper.delete("cal_bd_calpolicy", new QFilter[]{new QFilter("number", "=","UNITTEST_POLICY001")});
        DeleteServiceHelper.delete("bd_accountingsys", new QFilter[]{new QFilter("number", "=","UNITTEST_SYS001")});



    }

    @TestMethod(2)
    @DisplayName("应收应付单元测试数据预置")
    @Test
    public void case_2() {
        // Only the exact string "false" skips the preparer. A missing value or any other text lets
        // it run.
        String value = StdConfig.get("insertArApUnitTestBaseData");
        if (!"false".equals(value)) {
            // The finished flag is set to false first, and only then is prepare called.
            BaseDataPreparer.setFinishedToFalse();
            BaseDataPreparer.prepare();
        }
    }
}
