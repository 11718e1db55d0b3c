package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;

/**
 * Mutual exclusion of an operation on data: while one caller holds the mutex of an operation on some ids of an
 * entity, nobody else may take it on any of those ids.
 */
public class MutexLockHelper {

    /**
     * Takes the mutex of the operation on every id, all or none.
     *
     * @param entity entity the ids belong to
     * @param ids data ids
     * @param operationKey operation the mutex guards
     * @param message the refusal shown when another caller holds one of them
     * @throws KDBizException with the message when one of the ids is held by another caller
     */
    public static void requireMutex(String entity, Set<Long> ids, String operationKey, String message) {
        List<DLock> taken = new ArrayList<>(ids.size());
        for (Long id : ids) {
            DLock lock = DLock.createReentrant(lockName(entity, id, operationKey));
            if (!lock.tryLock()) {
                taken.forEach(DLock::unlock);
                throw new KDBizException(message);
            }
            taken.add(lock);
        }
    }

    /**
     * Releases the mutex of the operation on every id that the caller holds.
     *
     * @param entity entity the ids belong to
     * @param ids data ids
     * @param operationKey operation the mutex guards
     */
    public static void batchRelease(String entity, Set<Long> ids, String operationKey) {
        for (Long id : ids) {
            DLock.createReentrant(lockName(entity, id, operationKey)).unlock();
        }
    }

    private static String lockName(String entity, Long id, String operationKey) {
        return "mutex/" + entity + "/" + operationKey + "/" + id;
    }
}
