// Stand-in for the host platform: a named lock, in-process. Locks of the same name share one reentrant lock;
// lock waits for it, tryLock takes it when free (or held by the caller), unlock releases it when the caller
// holds it.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;

    private DLock(String name) {
        this.lock = LOCKS.computeIfAbsent(name, k -> new ReentrantLock());
    }

    public static DLock createReentrant(String name) {
        return new DLock(name);
    }

    /** The host's faster lock mode; the in-process lock has only one. */
    public DLock fastMode() {
        return this;
    }

    public void lock() {
        lock.lock();
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
