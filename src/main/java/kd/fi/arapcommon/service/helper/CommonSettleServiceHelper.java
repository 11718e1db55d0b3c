package kd.fi.arapcommon.service.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.service.concurrency.IBillConcurrencyCtrlStrategy;

import kd.fi.arapcommon.service.concurrency.BillConcuControlParam;
import kd.fi.arapcommon.service.concurrency.ConcuCtrlBizEnum;
import kd.fi.arapcommon.service.concurrency.ConcurrencyCtrlUtil;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * Settlement calculations shared by the settle services.
 */
public class CommonSettleServiceHelper {

    /**
     * Exchange gain or loss of a same-currency settlement. Each assistant row settles its
     * original amount at the main bill's rate (market value) while its book value is its own
     * local amount; the row's gain or loss is market minus book, at its local precision, and the
     * record's is the sum of its rows. A self-settlement pairs rows of opposite sign, which the
     * same difference covers.
     */
    public static void resolveSwapPL(SettleRecordVO settleRecordVO, SettleSchemeVO scheme) {
        // A missing main rate counts as 1, so each row's result is its original less its local
        // amount.
        BigDecimal mainRate = settleRecordVO.getExchangeRate() == null ? BigDecimal.ONE : settleRecordVO.getExchangeRate();
        BigDecimal total = BigDecimal.ZERO;
        for (SettleRecordEntryVO entry : settleRecordVO.getEntrys()) {
            int precision = entry.getBasePrecision() == null ? 2 : entry.getBasePrecision();
            // Missing amounts count as 0 and a missing precision as 2. For example, settling 100
            // at rate 6.5 gives a market value of 650.00, and a local amount of 648.00 then gives
            // a swapPL of 2.00.
            BigDecimal market = zero(entry.getSettleAmt()).multiply(mainRate).setScale(precision, RoundingMode.HALF_UP);
            BigDecimal swapPL = market.subtract(zero(entry.getLocalSettleAmt()));
            entry.setSwapPL(swapPL);
            total = total.add(swapPL);
        }
        settleRecordVO.setSwapPL(total);
    }

    /**
     * Exchange gain or loss of a settlement between two currencies: the main side's settled local
     * amount less the assistant rows' settled local amounts (added instead for a self-settlement,
     * whose sides carry opposite signs). It is kept on the record; the rows carry none.
     */
    public static void resolveSwapPLForDiffCurrencySettle(SettleRecordVO settleRecordVO, SettleSchemeVO scheme) {
        BigDecimal asstLocal = BigDecimal.ZERO;
        for (SettleRecordEntryVO entry : settleRecordVO.getEntrys()) {
            asstLocal = asstLocal.add(zero(entry.getLocalSettleAmt()));
            entry.setSwapPL(BigDecimal.ZERO);
        }
        BigDecimal mainLocal = zero(settleRecordVO.getLocalTotalSettleamt());
        // For example, with a main local of 700 and rows of 300 and 380: 700 - 680 = 20. For a
        // self-settlement with rows of -300 and -380: 700 + (-680) = 20.
        settleRecordVO.setSwapPL(scheme.isSettleSelf() ? mainLocal.add(asstLocal) : mainLocal.subtract(asstLocal));
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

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
        // The main bills are locked before the assistant bills.
        settleAddMutexCtrlInTX(mainBillIds, mainEntity, needWait);
        settleAddMutexCtrlInTX(asstBillIds, asstEntity, needWait);
    }

    /** The settle locks this thread holds, released by {@link #settleReleaseMutexCtrl()}. */
    private static final ThreadLocal<List<IBillConcurrencyCtrlStrategy>> SETTLE_LOCKS = ThreadLocal.withInitial(ArrayList::new);

    /**
     * Locks the main and the associated bills for settling until {@link #settleReleaseMutexCtrl()}; when both
     * sides are the same entity, a bill of both sides is locked once.
     */
    public static void settleAddMutexCtrl(Set<Long> mainBillIds, String mainEntity, Set<Long> asstBillIds,
            String asstEntity, boolean needWait) {
        // This is a copy, so removing the shared ids leaves the caller's set as it was.
        Set<Long> asstIds = new HashSet<>(asstBillIds);
        if (mainEntity.equals(asstEntity)) {
            asstIds.removeAll(mainBillIds);
        }
        String biz = ConcuCtrlBizEnum.SETTLE.getValue();
        // The main side is locked first, then the assistant side.
        SETTLE_LOCKS.get().add(ConcurrencyCtrlUtil.addCtrl(mainEntity, biz, mainBillIds, needWait));
        SETTLE_LOCKS.get().add(ConcurrencyCtrlUtil.addCtrl(asstEntity, biz, asstIds, needWait));
    }

    /** Releases the settle locks this thread took by {@link #settleAddMutexCtrl}. */
    public static void settleReleaseMutexCtrl() {
        try {
            for (IBillConcurrencyCtrlStrategy ctrl : SETTLE_LOCKS.get()) {
                if (ctrl != null) {
                    ctrl.releaseCtrl();
                }
            }
        } finally {
            // Runs even when a release throws, so the thread never carries these strategies into
            // its next use.
            SETTLE_LOCKS.remove();
        }
    }

    /**
     * The local amount of an amount at the rate: quotation "0" (direct) multiplies, any other divides; rounded
     * half up to the precision. A zero rate gives zero.
     */
    public static BigDecimal getLocamtByQuotation(String quotation, BigDecimal amt, BigDecimal rate, int precision) {
        // Zero comes back at the given scale; for example, precision 2 gives 0.00.
        if (amt == null || rate == null || rate.signum() == 0) {
            return BigDecimal.ZERO.setScale(precision);
        }
        // A null or empty quotation also counts as direct.
        if ("0".equals(quotation) || quotation == null || quotation.isEmpty()) {
            return amt.multiply(rate).setScale(precision, RoundingMode.HALF_UP);
        }
        // For example, 100 at rate 6.5 with precision 2 gives 650.00 as direct and 100 / 6.5 =
        // 15.38 as indirect.
        return amt.divide(rate, precision, RoundingMode.HALF_UP);
    }

    /**
     * The settle sequences of the settle records made since the time that name one of the bills, as main bill or
     * in an entry row.
     */
    public static Set<Long> getSettleSeqs(Set<Long> billIds, Date createTime) {
        QFilter byBill = new QFilter("mainbillid", "in", billIds).or(new QFilter("entry.billid", "in", billIds));
        Set<Long> seqs = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("ap_settlerecord", "settleseq",
                new QFilter[] {byBill, new QFilter("createtime", ">=", createTime)})) {
            seqs.add(row.getLong("settleseq"));
        }
        return seqs;
    }
}
