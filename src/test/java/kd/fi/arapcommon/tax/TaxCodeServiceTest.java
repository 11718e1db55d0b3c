/*
 * Checks that the finance and business tax-code services fill each row's tax code, rate and tax
 * lines and then recompute row amounts, bill totals and the payment plan. The tax-code scenario is
 * run again before every test, and each test then loads one bill by id and hands it to the service
 * as a one-element array. The service changes that bill in place, so the assertions read the same
 * object afterwards. All amounts are compared numerically through amt, so a difference in scale
 * alone never fails a check.
 */
package kd.fi.arapcommon.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * B2: the tax-code services set the tax codes the tax service finds and recompute the bills' amounts.
 */
public class TaxCodeServiceTest {

    /**
     * Each test reloads its bill after this run, so a bill changed by an earlier test is not the
     * one the next test sees.
     */
    @Before
    public void loadData() {
        ScenarioTestHelper.run("tax-code.json");
    }

    /**
     * compareTo ignores scale, so "13" matches 13.00, and the expected string is also the failure
     * message, which names the value that differed.
     */
    private static void amt(String expected, BigDecimal actual) {
        assertEquals(expected, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void finBillGetsTaxCodeRatesOffsetAdjustmentAndPlan() {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(100L, "ar_finarbill");
        // setTax returns nothing useful here; the results are read back from the same bill object.
        new FinTaxCodeServiceImpl().setTax(new DynamicObject[]{bill});

        DynamicObject row = bill.getDynamicObjectCollection("entry").get(0);
        assertEquals(31L, row.getLong("e_taxcode.id"));
        assertEquals(11L, row.getLong("taxrateid.id"));
        amt("13", row.getBigDecimal("e_taxrate"));
        DynamicObjectCollection taxLines = row.getDynamicObjectCollection("subentryentity");
        assertEquals(2, taxLines.size());
        amt("13.00", taxLines.get(0).getBigDecimal("s_tax"));
        assertTrue(taxLines.get(1).getBoolean("s_isoffset"));
        amt("1.00", taxLines.get(1).getBigDecimal("s_tax"));
        // 100.00 + 13.00 less the 1.00 offset; local at a rate of 7 (multiply).
        amt("-1.00", row.getBigDecimal("e_adjustamount"));
        amt("-7.00", row.getBigDecimal("e_adjustlocalamt"));
        // 112.00 is 100.00 + 13.00 tax less the 1.00 offset line.
        amt("112.00", row.getBigDecimal("e_recamount"));
        // 784.00 is 112.00 × 7, 700.00 is the 100.00 net amount × 7, and -7.00 is the -1.00
        // adjustment × 7.
        amt("784.00", row.getBigDecimal("e_reclocalamt"));
        amt("700.00", row.getBigDecimal("e_localamt"));

        // The row whose material has no tax code keeps its rate and gets no tax lines.
        DynamicObject other = bill.getDynamicObjectCollection("entry").get(1);
        assertNull(other.get("e_taxcode"));
        amt("6", other.getBigDecimal("e_taxrate"));
        // 53.00 at the kept 6% rate is 50.00 plus 3.00 tax.
        amt("53.00", other.getBigDecimal("e_recamount"));

        // Header totals add the rows: 112.00 + 53.00 = 165.00, 165.00 × 7 = 1155.00, and tax 13.00
        // + 3.00 = 16.00.
        amt("165.00", bill.getBigDecimal("recamount"));
        amt("1155.00", bill.getBigDecimal("reclocalamt"));
        amt("16.00", bill.getBigDecimal("tax"));
        amt("-1.00", bill.getBigDecimal("adjustamount"));
        DynamicObjectCollection plan = bill.getDynamicObjectCollection("planentity");
        assertEquals(1, plan.size());
        // The single plan row carries the whole header total in both currencies.
        amt("165.00", plan.get(0).getBigDecimal("planpricetax"));
        amt("1155.00", plan.get(0).getBigDecimal("planpricetaxloc"));
        assertEquals(bill.getDate("bizdate"), bill.getDate("duedate"));
    }

    @Test
    public void pushedFinBillTurnsItsPerUnitDiscountIntoAPercentOfTheUnitPrice() {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(101L, "ar_finarbill");
        new FinTaxCodeServiceImpl().setTax(new DynamicObject[]{bill});

        // 1.00 off a unit price of 10.00 (price without tax) is 10%.
        DynamicObject row = bill.getDynamicObjectCollection("entry").get(0);
        assertEquals("PERCENT", row.getString("e_discountmode"));
        amt("10", row.getBigDecimal("e_discountrate"));
    }

    @Test
    public void busBillRepricesWithItsDiscountModeAndAddsPlanRow() {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(200L, "ap_busbill");
        new BusTaxCodeServiceImpl().setTax(new DynamicObject[]{bill});

        DynamicObject row = bill.getDynamicObjectCollection("entry").get(0);
        assertEquals(31L, row.getLong("e_taxcode.id"));
        // 2 x 113.00 less 10%: 203.40 with 23.40 tax in it.
        amt("203.40", row.getBigDecimal("e_pricetaxtotal"));
        amt("23.40", row.getBigDecimal("e_tax"));
        // 180.00 is 203.40 / 1.13, and 22.60 is 10% of the 226.00 gross.
        amt("180.00", row.getBigDecimal("e_amount"));
        amt("22.60", row.getBigDecimal("e_discountamount"));
        amt("203.40", row.getBigDecimal("e_unwoffamt"));
        // The second tax line is 1% of the 180.00 amount, as 1.00 was of 100.00 on the finance
        // bill.
        amt("1.80", row.getDynamicObjectCollection("subentryentity").get(1).getBigDecimal("s_tax"));
        amt("203.40", bill.getBigDecimal("pricetaxtotal"));
        DynamicObjectCollection plan = bill.getDynamicObjectCollection("planentity");
        assertEquals(1, plan.size());
        amt("203.40", plan.get(0).getBigDecimal("planpricetax"));
    }

    @Test
    public void busBillPlanRowReplacesTheRowsItAlreadyHas() {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(200L, "ap_busbill");
        // A plan row with the undiscounted 226.00 is added before setTax runs.
        bill.getDynamicObjectCollection("planentity").addNew().set("planpricetax", new BigDecimal("226.00"));
        new BusTaxCodeServiceImpl().setTax(new DynamicObject[]{bill});

        DynamicObjectCollection plan = bill.getDynamicObjectCollection("planentity");
        // One row remains, holding the new total, so the existing row was replaced rather than
        // kept beside a new one.
        assertEquals(1, plan.size());
        amt("203.40", plan.get(0).getBigDecimal("planpricetax"));
    }
}
