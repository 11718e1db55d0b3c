package kd.fi.arapcommon.service.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 轻量并发控制（不落库）：holds the bills of a BillConcuControlParam in memory, one hold per entity, business and
 * bill id. A bill already held is refused at once when needWait is false, else waited for.
 */
public class LightLockCtrlNoDBStrategy {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final BillConcuControlParam param;

    private final List<String> taken = new ArrayList<>();

    public LightLockCtrlNoDBStrategy(BillConcuControlParam param) {
        this.param = param;
    }

    /**
     * Holds all the param's bills, or holds none and throws when one is held by another caller (needWait false).
     */
    public void addCtrl() {
        for (Long billId : param.getBillIds()) {
            String key = param.getBillEntity() + "|" + param.getBiz() + "|" + billId;
            while (!HELD.add(key)) {
                if (!param.isNeedWait()) {
                    releaseCtrl();
                    throw new KDBizException(ResManager.loadKDString("单据正在处理中，请稍后再试。",
                            "LightLockCtrlNoDBStrategy_0", "fi-arapcommon"));
                }
                Thread.yield();
            }
            taken.add(key);
        }
    }

    /**
     * Lets go of the bills this strategy holds.
     */
    public void releaseCtrl() {
        HELD.removeAll(taken);
        taken.clear();
    }
}
