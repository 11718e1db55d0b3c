package kd.fi.arapcommon.unittest.framework.dataprovider;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.helper.OperationHelper;
import kd.fi.arapcommon.unittest.framework.entity.FinArBillDataVO;
import kd.fi.arapcommon.unittest.framework.helper.FinArBillTestHelper;

/**
 * 财务应收单测试数据: makes a finance receivable for the test customer, tax included at rate 0, with one line of
 * the test material per quantity and price given, brought to the header's status (saved, submitted or audited).
 * A bill of the same number from an earlier run is deleted first.
 */
public class FinArBillTestDataProvider {
    private static final String ENTITY = "ar_finarbill";

    private FinArBillTestDataProvider() {
    }

    /**
     * @param header the header values
     * @param qty    the lines' quantities
     * @param price  the lines' tax-inclusive unit prices
     * @return the stored bill
     */
    public static DynamicObject createAR018FinBill(FinArBillDataVO header, BigDecimal[] qty, BigDecimal[] price) {
        // Deleting by number first lets tests reuse a bill number across runs.
        DeleteServiceHelper.delete(ENTITY, new QFilter[]{new QFilter("billno", "=", header.getBillNo())});
        Date today = new Date();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        bill.set("billno", header.getBillNo());
        bill.set("billstatus", "A");
        bill.set("org", header.getOrg());
        bill.set("bizdate", today);
        bill.set("duedate", today);
        bill.set("asstacttype", "bd_customer");
        bill.set("asstact", BaseDataTestProvider.getCustomer());
        // The header's currency is taken as a primary key and loaded in full.
        bill.set("currency", BusinessDataServiceHelper.loadSingle(header.getCurrency(), "bd_currency"));
        bill.set("basecurrency", BaseDataTestProvider.getCurrencyCNY());
        bill.set("exchangerate", header.getExchangerate());
        bill.set("quotation", "0");
        bill.set("isincludetax", true);
        bill.set("payproperty", BaseDataTestProvider.getPayProperty(true));
        DynamicObjectCollection lines = bill.getDynamicObjectCollection("entry");
        // Only qty's length is read. A shorter price array throws, and extra prices are ignored.
        BigDecimal[] totals = new BigDecimal[qty.length];
        for (int i = 0; i < qty.length; i++) {
            DynamicObject line = lines.addNew();
            line.set("e_material", BaseDataTestProvider.getMaterial());
            line.set("e_quantity", qty[i]);
            line.set("e_taxrate", BigDecimal.ZERO);
            line.set("e_discountmode", "NULL");
            // Each line total is quantity × tax-inclusive price, for example 2 × 50 = 100.
            totals[i] = qty[i].multiply(price[i]);
        }
        FinArBillTestHelper.setEntryAmount(bill, totals);
        OperationHelper.assertResult(OperationServiceHelper.executeOperate("save", ENTITY, new DynamicObject[]{bill},
                OperateOption.create()));
        Object[] ids = {bill.getPkValue()};
        // Status B submits, and C submits and then audits. Any other status leaves the bill saved.
        if ("B".equals(header.getBillStatus()) || "C".equals(header.getBillStatus())) {
            OperationHelper.assertResult(OperationServiceHelper.executeOperate("submit", ENTITY, ids, OperateOption.create()));
        }
        if ("C".equals(header.getBillStatus())) {
            OperationHelper.assertResult(OperationServiceHelper.executeOperate("audit", ENTITY, ids, OperateOption.create()));
        }
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), ENTITY);
    }
}
