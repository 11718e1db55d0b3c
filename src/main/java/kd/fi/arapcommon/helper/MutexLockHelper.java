package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * Mutual exclusion of an operation on bills: while one caller holds an entity's bills for an operation, no other
 * caller can take them for it.
 */
public class MutexLockHelper {

    /**
     * Held keys live in this process's memory and are shared by all callers in it.
     */
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    /**
     * Takes all the bills for the operation, or none: when one is already held, the ones taken here are let go
     * and a business error with the given message is thrown.
     */
    public static void requireMutex(String entity, Set<Long> billIds, String operationKey, String message) {
        List<String> taken = new ArrayList<>();
        for (Long billId : billIds) {
            String key = key(entity, billId, operationKey);
            // add is false when another caller holds the key. The keys taken earlier in this call
            // are then removed, so a failed call holds none.
            if (!HELD.add(key)) {
                HELD.removeAll(taken);
                throw new KDBizException(message);
            }
            taken.add(key);
        }
    }

    /**
     * Lets go of the bills for the operation.
     */
    public static void batchRelease(String entity, Set<Long> billIds, String operationKey) {
        // Keys are removed whoever took them. A bill that is not held is passed over.
        for (Long billId : billIds) {
            HELD.remove(key(entity, billId, operationKey));
        }
    }

    private static String key(String entity, Long billId, String operationKey) {
        // For example "ar_finarbill|100|submit". The operation is part of the key, so one bill can
        // be held for two operations at once.
        return entity + "|" + billId + "|" + operationKey;
    }
}
