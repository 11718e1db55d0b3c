package kd.fi.arapcommon.service.concurrency;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Gives the lock strategy for bill concurrency control: locks held in this process per
 * (business, entity, bill id). A bill already locked for the same business makes addCtrl fail
 * with the error code "&lt;biz&gt;_datamutex"; with needWait it first waits for the lock for a while.
 */
public class BillConcuCtrlStrategyFactory {

    private static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();

    private static final long WAIT_MILLIS = 3000L;

    public static IBillConcurrencyCtrlStrategy getCtrlStrategy(List<BillConcuControlParam> params) {
        return new LocalLockStrategy(params);
    }

    private static String key(BillConcuControlParam param, Long billId) {
        return param.getBiz() + "|" + param.getBillEntity() + "|" + billId;
    }

    private static final class LocalLockStrategy implements IBillConcurrencyCtrlStrategy {

        private final List<BillConcuControlParam> params;
        private final List<String> held = new ArrayList<>();

        LocalLockStrategy(List<BillConcuControlParam> params) {
            this.params = params;
        }

        @Override
        public synchronized void addCtrl() {
            for (BillConcuControlParam param : params) {
                Set<Long> busy = new HashSet<>();
                for (Long billId : param.getBillIds()) {
                    if (!lock(key(param, billId), param.isNeedWait())) {
                        busy.add(billId);
                    }
                }
                if (!busy.isEmpty()) {
                    releaseCtrl();
                    String msg = ConcurrencyCtrlUtil.getConCuCtrlMsg(param.getBillEntity(), param.getBiz(), busy);
                    throw new KDBizException(new ErrorCode(param.getBiz() + "_datamutex", msg));
                }
            }
        }

        private boolean lock(String key, boolean needWait) {
            long until = System.currentTimeMillis() + (needWait ? WAIT_MILLIS : 0L);
            while (!LOCKS.add(key)) {
                if (System.currentTimeMillis() >= until) {
                    return false;
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            held.add(key);
            return true;
        }

        @Override
        public synchronized void releaseCtrl() {
            for (String key : held) {
                LOCKS.remove(key);
            }
            held.clear();
        }
    }
}
