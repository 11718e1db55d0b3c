/*
 * Builds an ar_finarbill whose numbered rows hold e_recamount, passes it to
 * DiscountRateService.apportAmtByRatio at two decimal places, and checks the share returned for
 * each row, keyed by row seq.
 */
package kd.fi.arapcommon.service;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.vo.ProRateDisPram;

public class DiscountRateServiceTest {

    @Test
    public void wholeBillDiscountIsSpreadByRatioWithTheRestOnTheLastRow() {
        // A discount of 10 on rows of 100 out of 300 gives 3.33 per row at scale 2. The last row
        // takes 10 - 6.66 = 3.34, so the shares add up to the discount.
        Map<Integer, BigDecimal> shares = apport("10", "300", "100", "100", "100");

        assertEquals(new BigDecimal("3.33"), shares.get(1));
        assertEquals(new BigDecimal("3.33"), shares.get(2));
        assertEquals(new BigDecimal("3.34"), shares.get(3));
    }

    @Test
    public void zeroBillTotalGivesNoDiscount() {
        // With a bill total of 0, each row gets zero instead of a ratio share.
        Map<Integer, BigDecimal> shares = apport("10", "0", "0", "0");

        assertEquals(BigDecimal.ZERO, shares.get(1));
        assertEquals(BigDecimal.ZERO, shares.get(2));
    }

    private static Map<Integer, BigDecimal> apport(String discount, String total, String... rowAmounts) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("ar_finarbill");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry");
        for (int i = 0; i < rowAmounts.length; i++) {
            DynamicObject row = rows.addNew();
            // Seq starts at 1, which matches the keys of the returned map.
            row.set("seq", i + 1);
            row.set("e_recamount", new BigDecimal(rowAmounts[i]));
        }
        ProRateDisPram param = new ProRateDisPram();
        param.setAmtScale(2);
        param.setBillTotalAmt(new BigDecimal(total));
        param.setEntryTotalAmtFiled("e_recamount");
        param.setDiscountTotalAmt(new BigDecimal(discount));
        param.setEntrys(rows);
        return new DiscountRateService().apportAmtByRatio(param);
    }
}
