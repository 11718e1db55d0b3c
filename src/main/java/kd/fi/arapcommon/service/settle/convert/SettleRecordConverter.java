package kd.fi.arapcommon.service.settle.convert;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;

/**
 * Turns settle record value objects into settle record bills.
 */
public class SettleRecordConverter {

    /**
     * One settle record per value object: ap_settlerecord for a payable relation, ar_settlerecord
     * otherwise (an unknown relation counts as payable). The head carries the main bill and its
     * settled amounts, each entry row one assistant bill row. With genId the records and rows get
     * new ids; without it the caller sets them.
     */
    public static DynamicObject[] convertVO2Dyn(List<SettleRecordVO> settleRecordVOs, boolean genId) {
        DynamicObject[] settleRecords = new DynamicObject[settleRecordVOs.size()];
        for (int i = 0; i < settleRecords.length; i++) {
            SettleRecordVO vo = settleRecordVOs.get(i);
            SettleRelationEnum relation = SettleRelationEnum.getSettleRelationEnumByValue(vo.getSettleRela());
            // An unknown relation value (null enum) picks ap_settlerecord, as a payable one does.
            // Only a known relation that is not payable picks ar_settlerecord.
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(
                    relation == null || relation.isAp() ? "ap_settlerecord" : "ar_settlerecord");
            if (genId) {
                // Ids are drawn one at a time from the global sequence. Without genId no id is set
                // here, for record or rows.
                record.set("id", DB.genGlobalLongIds(1)[0]);
            }
            record.set("settlerelation", vo.getSettleRela());
            record.set("billentity", vo.getBillEntity());
            record.set("mainbillid", vo.getMainBillId());
            record.set("mainbillentryid", vo.getMainBillEntryId());
            record.set("totalsettleamt", vo.getTotalSettleAmt());
            record.set("localtotalsettleamt", vo.getLocalTotalSettleamt());
            record.set("exchangerate", vo.getExchangeRate());
            record.set("swappl", vo.getSwapPL());
            DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
            // One entry row per assistant row. getEntrys must not be null, because the for-each
            // would throw. A value object with no entries gives a record with an empty entry.
            for (SettleRecordEntryVO entryVO : vo.getEntrys()) {
                DynamicObject row = entry.addNew();
                if (genId) {
                    row.set("id", DB.genGlobalLongIds(1)[0]);
                }
                row.set("billid", entryVO.getBillId());
                row.set("billentryid", entryVO.getBillEntryId());
                row.set("e_billentity", entryVO.getBillEntity());
                row.set("settleamt", entryVO.getSettleAmt());
                row.set("localsettleamt", entryVO.getLocalSettleAmt());
                row.set("e_exchangerate", entryVO.getExchangeRate());
                row.set("e_swappl", entryVO.getSwapPL());
            }
            settleRecords[i] = record;
        }
        return settleRecords;
    }
}
