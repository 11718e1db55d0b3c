package kd.fi.arapcommon.service.manualsettle;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Services;
import kd.fi.arapcommon.ScenarioTestHelper;

/**
 * The classic manual-settle bill providers, got from their factory as a public service call, listing the open bills
 * of organisation 1 and customer C1 (any version) (data of scenario manual-settle-providers.json).
 */
public class ManualSettleBillProviderTest {

    /**
     * The factory is reached by name through Services.call.
     */
    private static final String FACTORY = "kd.fi.arapcommon.service.manualsettle.ManualSettleBillProviderFactory";

    @Before
    public void loadData() {
        ScenarioTestHelper.run("manual-settle-providers.json");
    }

    private static IManualSettleBillProvider provider(String side, String relation) {
        // Customer 11 is the default counterparty. Other tests pass a supplier or a customer
        // version explicitly.
        return provider(side, relation, BusinessDataServiceHelper.loadSingle(11L, "bd_customer"));
    }

    private static IManualSettleBillProvider provider(String side, String relation, DynamicObject asstact) {
        ManualProviderParam param = new ManualProviderParam();
        param.setOrgPk(1L);
        param.setSettleRelation(relation);
        param.setAsstact(asstact);
        // The field order decides the columns: row[0] is id and row[2] is cursettleamt. billIds
        // and the totals test depend on this.
        param.setFields(Arrays.asList("id", "entryid", "cursettleamt"));
        // The main flag must match the factory method called.
        param.setMain("getMainBillProvider".equals(side));
        return (IManualSettleBillProvider) Services.call(FACTORY, side,
                new JSONArray(Collections.singletonList(param)));
    }

    private static List<Long> billIds(List<Object[]> rows) {
        List<Long> ids = new ArrayList<>();
        for (Object[] row : rows) {
            // Column 0 is always id, because every field list given starts with it.
            ids.add((Long) row[0]);
        }
        return ids;
    }

    @Test
    public void eachProviderListsTheOpenBillsOfItsKind() {
        IManualSettleBillProvider finAr = provider("getMainBillProvider", "recsettle");
        assertEquals("ar_finarbill", finAr.getEntityNumber());
        // audited bills of the organisation and of any version of the customer, one row per open detail row
        assertEquals(Arrays.asList(101L, 101L, 102L, 106L), billIds(finAr.getBillDataRows(false, null)));
        // as a service step, the customer given as a stored row inside the parameter
        assertEquals(Arrays.asList(101L, 101L, 102L, 106L), billIds((List<Object[]>) Services.call(
                "kd.fi.arapcommon.service.manualsettle.ManualSettleFinArBillProvider", JSONArray.parseArray("[{\"orgPk\": 1,"
                        + " \"settleRelation\": \"recsettle\", \"asstact\": {\"$bill\": \"bd_customer\", \"id\": 12},"
                        + " \"fields\": [\"id\", \"cursettleamt\"], \"main\": true}]"), "getBillDataRows",
                JSONArray.parseArray("[false, null]"))));
        // the receipts side: AR received bills first, then cashier receipts
        IManualSettleBillProvider rec = provider("getAsstBillProvider", "recsettle");
        assertEquals("cas_recbill", rec.getEntityNumber());
        // 301 comes before 201 because AR received bills are listed ahead of cashier receipts.
        assertEquals(Arrays.asList(301L, 201L), billIds(rec.getBillDataRows(false, null)));
        // bad-debt losses with an open amount
        assertEquals(Collections.singletonList(401L),
                billIds(provider("getMainBillProvider", "baddebtrecovery").getBillDataRows(false, null)));
        // red AR bills against pay bills
        assertEquals(Collections.singletonList(106L),
                billIds(provider("getMainBillProvider", "arpaysettle").getBillDataRows(false, null)));
        IManualSettleBillProvider payFund = provider("getAsstBillProvider", "arpaysettle");
        assertEquals("cas_paybill", payFund.getEntityNumber());
        // Only pay bill 501 is open for this customer on the arpaysettle side.
        assertEquals(Collections.singletonList(501L), billIds(payFund.getBillDataRows(false, null)));
    }

    @Test
    public void aReceiptRowTakesItsCounterpartyTypeFromItsItemPayer() {
        IManualSettleBillProvider rec = provider("getAsstBillProvider", "recsettle");
        // Changing the fields after the provider is made changes the columns: row[1] is now
        // asstacttype.
        rec.getManualParam().setFields(Arrays.asList("id", "asstacttype"));
        // REC-201 has the header payer type "other" and the item payer customer C1
        List<Object[]> rows = rec.getBillDataRows(false, null);
        // Index 1 is REC-201, because 301 is listed first.
        assertEquals(201L, rows.get(1)[0]);
        assertEquals("bd_customer", rows.get(1)[1]);
    }

    @Test
    public void totalDisplayGivesOneRowPerBillWithItsOpenAmountsSummed() {
        List<Object[]> rows = provider("getMainBillProvider", "recsettle").getBillDataRows(true, null);
        assertEquals(Arrays.asList(101L, 102L, 106L), billIds(rows));
        // In total mode there is one row per bill. Column 2 of bill 101 is the sum of its open
        // detail amounts, 100.
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) rows.get(0)[2]));
    }

    @Test
    public void selfSettlementSplitsBySign() {
        // the main side takes the positive open amounts, the assisting side the negative ones
        assertEquals(Arrays.asList(101L, 101L, 102L),
                billIds(provider("getMainBillProvider", "arself").getBillDataRows(false, null)));
        assertEquals(Collections.singletonList(106L),
                billIds(provider("getAsstBillProvider", "arself").getBillDataRows(false, null)));
    }

    @Test
    public void theGridFilterOfPayBillsAppliesToPaidBillsUnderTheirFieldNames() {
        IManualSettleBillProvider pay = provider("getAsstBillProvider", "appaysettle",
                BusinessDataServiceHelper.loadSingle(31L, "bd_supplier"));
        assertEquals("cas_paybill", pay.getEntityNumber());
        // the pay bills' description is the paid bills' usage; paid bills come first
        List<Object[]> rows = pay.getBillDataRows(false, new QFilter("description", "=", "rent"));
        // Only bills whose description or usage is rent are kept, with the paid bill 701 listed
        // first.
        assertEquals(Arrays.asList(701L, 601L), billIds(rows));
    }
}
