// Stand-in for the host platform: background tasks; the stand-in runs a task at once, in the caller's thread.
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        task.run();
    }
}
