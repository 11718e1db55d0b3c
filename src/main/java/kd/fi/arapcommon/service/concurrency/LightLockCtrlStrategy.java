package kd.fi.arapcommon.service.concurrency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;

/**
 * Locks bills per entity and business in one shared table of held ids. A request whose ids are partly held fails
 * with the conflict message, or waits for their release when it asks to wait; all its ids are taken together.
 */
public class LightLockCtrlStrategy implements IBillConcurrencyCtrlStrategy {
    private static final Map<String, Set<Long>> HELD = new HashMap<>();

    private final List<BillConcuControlParam> params;
    private final List<BillConcuControlParam> taken = new ArrayList<>(2);

    public LightLockCtrlStrategy(List<BillConcuControlParam> params) {
        this.params = params;
    }

    @Override
    public void addCtrl() {
        synchronized (HELD) {
            for (BillConcuControlParam param : params) {
                String key = param.getBillEntity() + "|" + param.getBiz();
                Set<Long> conflict = conflict(key, param.getBillIds());
                while (!conflict.isEmpty() && param.isNeedWait()) {
                    try {
                        HELD.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    conflict = conflict(key, param.getBillIds());
                }
                if (!conflict.isEmpty()) {
                    releaseCtrl();
                    throw new KDBizException(ConcurrencyCtrlUtil.getConCuCtrlMsg(param.getBillEntity(), param.getBiz(), conflict));
                }
                HELD.computeIfAbsent(key, k -> new HashSet<>()).addAll(param.getBillIds());
                taken.add(param);
            }
        }
    }

    private static Set<Long> conflict(String key, Set<Long> ids) {
        Set<Long> conflict = new HashSet<>(ids);
        conflict.retainAll(HELD.getOrDefault(key, new HashSet<>()));
        return conflict;
    }

    @Override
    public void releaseCtrl() {
        synchronized (HELD) {
            for (BillConcuControlParam param : taken) {
                Set<Long> held = HELD.get(param.getBillEntity() + "|" + param.getBiz());
                if (held != null) {
                    held.removeAll(param.getBillIds());
                }
            }
            taken.clear();
            HELD.notifyAll();
        }
    }
}
