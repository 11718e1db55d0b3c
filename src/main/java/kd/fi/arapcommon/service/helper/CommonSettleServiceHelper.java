package kd.fi.arapcommon.service.helper;

import java.util.Set;

import kd.fi.arapcommon.service.concurrency.BillConcuControlParam;
import kd.fi.arapcommon.service.concurrency.ConcuCtrlBizEnum;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;

/**
 * Shared helpers of the settle services.
 */
public class CommonSettleServiceHelper {

    /**
     * @return the fields of a settle record (head and entry) that the settle and unsettle services load
     */
    public static String getSettleRecordSelector() {
        return "id,billno,org,settlerelation,settledate,mainbillid,mainbillentity,mainbillnum,currency,"
                + "totalsettleamt,localtotalsettleamt,swappl,iswrittenoff,hadwrittenoff,isvoucher,"
                + "entry.id,entry.billid,entry.billentity,entry.billnum,entry.settleamt,entry.localsettleamt,"
                + "entry.e_swappl,entry.e_hadwrittenoff";
    }

    /**
     * Locks the bills for settling until the current transaction ends; bills this transaction already holds for
     * settling are not locked again.
     *
     * @param billIds  单据ID
     * @param entity   单据实体标识
     * @param needWait 是否等待他人释放
     */
    public static void settleAddMutexCtrlInTX(Set<Long> billIds, String entity, boolean needWait) {
        ConcurrencyCtrlUtil.addCtrlInTX(new BillConcuControlParam(entity, ConcuCtrlBizEnum.SETTLE.getValue(), billIds, needWait));
    }

    /**
     * Locks the main and the associated bills of a settlement for settling until the current transaction ends.
     */
    public static void settleAddMutexCtrlInTX(Set<Long> mainBillIds, String mainEntity, Set<Long> asstBillIds,
                                              String asstEntity, boolean needWait) {
        settleAddMutexCtrlInTX(mainBillIds, mainEntity, needWait);
        settleAddMutexCtrlInTX(asstBillIds, asstEntity, needWait);
    }
}
