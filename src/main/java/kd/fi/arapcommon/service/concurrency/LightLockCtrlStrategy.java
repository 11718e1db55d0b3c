package kd.fi.arapcommon.service.concurrency;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Light bill locks kept in the application cache: per business key, a JSON map of entity to locked bills
 * (AppCacheLockParam), kept one day at most. Taking locks is all or nothing: when one of the bills is already
 * locked for the business, the locks taken so far are given back and the request fails with the error code
 * "&lt;biz&gt;_datamutex" and the mutex message naming the bills; with needWait it first retries for a while.
 * Reads and writes of a business's map are serialised by a lock of that business.
 */
public class LightLockCtrlStrategy implements IBillConcurrencyCtrlStrategy {

    private static final Log logger = LogFactory.getLog(LightLockCtrlStrategy.class);

    /** Retries of a waiting request, and the pause between them (ms). */
    private static final int WAIT_TIMES = 10;
    /**
     * A waiting request sleeps at most 10 × 300 ms = 3 s before it fails.
     */
    private static final long WAIT_MILLIS = 300L;
    /** Time to live of a business's lock map in the cache (seconds). */
    private static final int CACHE_TIMEOUT = 86400;

    private final List<BillConcuControlParam> params;
    /**
     * The requests actually locked, in order. releaseCtrl gives back only these.
     */
    private final List<BillConcuControlParam> locked = new ArrayList<>(2);

    public LightLockCtrlStrategy(List<BillConcuControlParam> params) {
        this.params = params;
    }

    private static IAppCache cache() {
        return AppCache.get("fi-arapcommon-lock");
    }

    private static DLock bizLock(String biz) {
        // The key includes the account, so accounts never serialise on each other's business lock.
        return DLock.createReentrant(RequestContext.get().getAccountId() + "-LightLockCtrlStrategy-" + biz).fastMode();
    }

    private static Gson gson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    @Override
    public void addCtrl() {
        for (BillConcuControlParam param : params) {
            // A request without bills takes no lock and is not recorded, so release skips it.
            if (param.getBillIds() == null || param.getBillIds().isEmpty()) {
                continue;
            }
            Set<Long> conflict = tryLock(param);
            // Retries only while some bills are held elsewhere and the request asked to wait.
            for (int i = 0; !conflict.isEmpty() && param.isNeedWait() && i < WAIT_TIMES; i++) {
                try {
                    Thread.sleep(WAIT_MILLIS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting. The remaining conflict then
                    // fails the request.
                    Thread.currentThread().interrupt();
                    break;
                }
                conflict = tryLock(param);
            }
            if (!conflict.isEmpty()) {
                // Gives back the requests locked before this one, so a failed addCtrl leaves
                // nothing held.
                releaseCtrl();
                String biz = param.getBiz();
                throw new KDException(new ErrorCode(biz + "_datamutex",
                        ConcurrencyCtrlUtil.getConCuCtrlMsg(param.getBillEntity(), biz, conflict)));
            }
            locked.add(param);
        }
    }

    /**
     * Locks all bills of the request when none is held; else locks nothing.
     *
     * @return the bills already held by another lock (empty when the lock was taken)
     */
    private static Set<Long> tryLock(BillConcuControlParam param) {
        String biz = param.getBiz();
        DLock lock = bizLock(biz);
        lock.lock();
        try {
            IAppCache cache = cache();
            Map<String, List<AppCacheLockParam>> lockMap = ConcurrencyCtrlUtil.getCacheLockMapByBiz(cache, biz);
            // A new entity gets an empty list here, which is written back only together with new
            // locks.
            List<AppCacheLockParam> entityLocks = lockMap.computeIfAbsent(param.getBillEntity(), k -> new ArrayList<>());
            Set<Long> conflict = new HashSet<>();
            for (AppCacheLockParam held : entityLocks) {
                if (param.getBillIds().contains(held.getId())) {
                    conflict.add(held.getId());
                }
            }
            if (conflict.isEmpty()) {
                entityLocks.addAll(ConcurrencyCtrlUtil.buildLockParamListByIds(param.getBillIds()));
                // The whole business map is rewritten, which also restarts its one-day lifetime.
                cache.put(biz, gson().toJson(lockMap), CACHE_TIMEOUT);
            }
            return conflict;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void releaseCtrl() {
        for (BillConcuControlParam param : locked) {
            String biz = param.getBiz();
            DLock lock = bizLock(biz);
            lock.lock();
            try {
                IAppCache cache = cache();
                Map<String, List<AppCacheLockParam>> lockMap = ConcurrencyCtrlUtil.getCacheLockMapByBiz(cache, biz);
                List<AppCacheLockParam> entityLocks = lockMap.get(param.getBillEntity());
                if (entityLocks != null) {
                    // Removes only this request's ids. The conflict check in tryLock keeps the
                    // same id from being held twice for a business and entity.
                    entityLocks.removeIf(held -> param.getBillIds().contains(held.getId()));
                    cache.put(biz, gson().toJson(lockMap), CACHE_TIMEOUT);
                }
            } finally {
                lock.unlock();
            }
            logger.info("LightLockCtrlStrategy released " + param.getBillEntity() + " " + biz + " " + param.getBillIds());
        }
        // A second release finds nothing to give back.
        locked.clear();
    }
}
