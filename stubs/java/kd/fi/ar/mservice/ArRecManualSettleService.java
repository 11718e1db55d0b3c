// Stand-in for the AR module: the manual settlement of receivables (ar_finarbill rows) with receipts (cas_recbill
// rows), relation recsettle. The chosen amounts (cursettleamt, asst_cursettleamt) are settled up to the smaller
// side's total, rows in the order given: each settled main row takes the amount off its bill's open amount
// (unsettleamount) and its detail row's open and unlocked amounts, each receipt row off its entry's open amount
// (e_unsettledamt); one ap_settlerecord per main row (the receipt rows in its entry), all of the call under one
// settle sequence.
package kd.fi.ar.mservice;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.stub.Store;
import kd.fi.arapcommon.service.IManualSettleService;
import kd.fi.arapcommon.vo.ManualSettleParam;

public class ArRecManualSettleService implements IManualSettleService {

    @Override
    public void manualSettle(DynamicObject[] mainRows, DynamicObject[] asstRows, ManualSettleParam param) {
        BigDecimal mainTotal = BigDecimal.ZERO;
        for (DynamicObject row : mainRows) {
            mainTotal = mainTotal.add(row.getBigDecimal("cursettleamt"));
        }
        BigDecimal asstTotal = BigDecimal.ZERO;
        for (DynamicObject row : asstRows) {
            asstTotal = asstTotal.add(row.getBigDecimal("asst_cursettleamt"));
        }
        BigDecimal left = mainTotal.min(asstTotal);
        BigDecimal[] asstLeft = new BigDecimal[asstRows.length];
        for (int i = 0; i < asstRows.length; i++) {
            asstLeft[i] = asstRows[i].getBigDecimal("asst_cursettleamt");
        }
        long settleSeq = DB.genLongId("t_ap_settlerecord_seq");
        for (DynamicObject main : mainRows) {
            BigDecimal amount = main.getBigDecimal("cursettleamt").min(left);
            if (amount.signum() <= 0) {
                break;
            }
            left = left.subtract(amount);
            DynamicObject bill = Store.get("ar_finarbill", main.getLong("id"));
            bill.set("unsettleamount", bill.getBigDecimal("unsettleamount").subtract(amount));
            for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
                if (entry.getLong("id") == main.getLong("entryid")) {
                    entry.set("e_unsettleamt", entry.getBigDecimal("e_unsettleamt").subtract(amount));
                    entry.set("e_unlockamt", entry.getBigDecimal("e_unlockamt").subtract(amount));
                }
            }
            Store.save(bill);
            DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType("ap_settlerecord"));
            record.set("org", Store.ref("bos_org", param.getOrgPk()));
            record.set("settlerelation", "recsettle");
            record.set("settledate", param.getSettleDate() == null ? new Date() : param.getSettleDate());
            record.set("mainbillentity", "ar_finarbill");
            record.set("mainbillid", bill.getPkValue());
            record.set("mainbillentryid", main.getLong("entryid"));
            record.set("mainbillnum", bill.getString("billno"));
            record.set("totalsettleamt", amount);
            record.set("settleseq", settleSeq);
            record.set("createtime", new Date());
            DynamicObjectCollection rows = record.getDynamicObjectCollection("entry");
            BigDecimal toPair = amount;
            for (int i = 0; i < asstRows.length && toPair.signum() > 0; i++) {
                BigDecimal part = asstLeft[i].min(toPair);
                if (part.signum() <= 0) {
                    continue;
                }
                asstLeft[i] = asstLeft[i].subtract(part);
                toPair = toPair.subtract(part);
                DynamicObject rec = Store.get("cas_recbill", asstRows[i].getLong("asst_id"));
                for (DynamicObject entry : rec.getDynamicObjectCollection("entry")) {
                    if (entry.getLong("id") == asstRows[i].getLong("asst_entryid")) {
                        entry.set("e_unsettledamt", entry.getBigDecimal("e_unsettledamt").subtract(part));
                    }
                }
                Store.save(rec);
                DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                row.set("billentity", "cas_recbill");
                row.set("billid", rec.getPkValue());
                row.set("billentryid", asstRows[i].getLong("asst_entryid"));
                row.set("billnum", rec.getString("billno"));
                row.set("settleamt", part);
                rows.add(row);
            }
            Store.assignIds(record);
            Store.save(record);
        }
    }
}
