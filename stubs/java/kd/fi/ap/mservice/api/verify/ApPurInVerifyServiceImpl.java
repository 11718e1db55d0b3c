// Stand-in for the AP module: the verify service of purchase-in bills against AP financial bills (key
// appurinverify). It pairs each row of the main bills (im_purinbill.billentry) with the AP bills' rows
// (ap_finapbill.detailentry) that were made from it (by BOTP links) or that name the same core bill row, verifies
// the smaller of the two unverified quantities, lowers both, and stores one verify record (ap_verifyrecord) per
// pair; the answer lists the records' ids.
package kd.fi.ap.mservice.api.verify;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.verify.IVerifyService;
import kd.fi.arapcommon.helper.BOTPHelper;

public class ApPurInVerifyServiceImpl implements IVerifyService {
    private static final String MAIN = "im_purinbill";
    private static final String ASST = "ap_finapbill";

    @Override
    public SettleResult verifyByBotp(Set<Long> mainIds, Set<Long> asstIds) {
        return verify(mainIds, asstIds, (mainRow, asstRow) -> {
            Long src = BOTPHelper.loadSourceRowIdsMap(ASST, "detailentry",
                    new Long[] {asstRow.bill}, new Long[] {asstRow.row.getLong("id")}, MAIN).get(asstRow.row.getLong("id"));
            return src != null && src == mainRow.row.getLong("id");
        });
    }

    @Override
    public SettleResult verifyByCore(Set<Long> mainIds, Set<Long> asstIds) {
        return verify(mainIds, asstIds, (mainRow, asstRow) -> {
            String coreNo = mainRow.row.getString("mainbillnumber");
            return coreNo != null && coreNo.equals(asstRow.row.getString("corebillno"))
                    && mainRow.row.getInt("mainbillentryseq") == asstRow.row.getInt("corebillentryseq");
        });
    }

    private SettleResult verify(Set<Long> mainIds, Set<Long> asstIds, BiPredicate<Row, Row> paired) {
        List<Object> recordIds = new ArrayList<>();
        for (Long mainId : mainIds) {
            DynamicObject main = Store.get(MAIN, mainId);
            for (Long asstId : asstIds) {
                DynamicObject asst = Store.get(ASST, asstId);
                if (main == null || asst == null) {
                    continue;
                }
                for (DynamicObject mainRow : main.getDynamicObjectCollection("billentry")) {
                    for (DynamicObject asstRow : asst.getDynamicObjectCollection("detailentry")) {
                        if (!paired.test(new Row(mainId, mainRow), new Row(asstId, asstRow))) {
                            continue;
                        }
                        BigDecimal mainQty = mainRow.getBigDecimal("unverifyqty");
                        BigDecimal asstQty = asstRow.getBigDecimal("unverifyquantity");
                        BigDecimal qty = mainQty.abs().min(asstQty.abs()).multiply(BigDecimal.valueOf(mainQty.signum()));
                        if (qty.signum() == 0) {
                            continue;
                        }
                        mainRow.set("unverifyqty", mainQty.subtract(qty));
                        asstRow.set("unverifyquantity", asstQty.subtract(qty));
                        asstRow.set("verifyquantity", asstRow.getBigDecimal("verifyquantity").add(qty));
                        DynamicObject record = new DynamicObject(Schema.type("ap_verifyrecord"));
                        record.set("verifyrelation", "appurinverify");
                        record.set("org", asst.get("org"));
                        record.set("mainbillid", mainId);
                        record.set("mainentryid", mainRow.getPkValue());
                        record.set("asstbillid", asstId);
                        record.set("asstentryid", asstRow.getPkValue());
                        record.set("verifyqty", qty);
                        Store.save(record);
                        recordIds.add(record.getPkValue());
                    }
                }
                Store.save(asst);
            }
            if (main != null) {
                Store.save(main);
            }
        }
        SettleResult result = new SettleResult();
        result.setSettleRecordPKs(recordIds);
        return result;
    }

    /** A bill's entry row with the bill's id. */
    private static final class Row {
        private final Long bill;
        private final DynamicObject row;

        Row(Long bill, DynamicObject row) {
            this.bill = bill;
            this.row = row;
        }
    }
}
