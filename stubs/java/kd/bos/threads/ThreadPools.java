// Stand-in for the host platform: named thread pools of real worker threads.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newFixedThreadPool(String name, int size, String appId) {
        return new ThreadPool(name, size);
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        task.run();
    }
}
