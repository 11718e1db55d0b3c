// Stand-in for the host platform: runs work in another tenant. Each tenant has its own store (kd.bos.stub.Store);
// a call to a partner tenant runs on its own thread (its own transaction and EC group, as on the partner's
// server) against that tenant's store, while the caller waits; the caller's tenant is restored afterwards.
package kd.bos.stub;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class Tenants {
    private Tenants() {
    }

    public static <T> T call(String tenantId, Supplier<T> work) {
        String before = Store.tenant();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                result.set(work.get());
            } catch (Throwable e) {
                error.set(e);
            }
        }, "tenant-" + tenantId);
        Store.setTenant(tenantId);
        try {
            t.start();
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            Store.setTenant(before);
        }
        if (error.get() instanceof RuntimeException) {
            throw (RuntimeException) error.get();
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    /** Reads or writes another tenant's store on this thread (no operation runs). */
    public static <T> T read(String tenantId, Supplier<T> work) {
        String before = Store.tenant();
        Store.setTenant(tenantId);
        try {
            return work.get();
        } finally {
            Store.setTenant(before);
        }
    }
}
