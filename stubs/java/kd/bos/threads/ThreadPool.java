// Stand-in for the host platform: a fixed pool of worker threads. close() takes no new tasks and waits for the
// running ones to end.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool implements AutoCloseable {
    private final ExecutorService executor;

    ThreadPool(String name, int size) {
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(size, r -> new Thread(r, name + "-" + n.incrementAndGet()));
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    @Override
    public void close() {
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
