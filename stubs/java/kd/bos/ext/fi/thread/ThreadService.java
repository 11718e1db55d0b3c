// Stand-in for the host platform: the finance thread service. The task runs at once on the caller's thread,
// after the call returns nothing of it is pending.
package kd.bos.ext.fi.thread;

import kd.bos.context.RequestContext;

public class ThreadService {
    public static void execute(Runnable task, TaskType taskType) {
        task.run();
    }

    public static void execute(Runnable task, TaskType taskType, RequestContext context) {
        task.run();
    }
}
