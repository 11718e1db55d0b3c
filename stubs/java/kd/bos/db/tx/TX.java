// Stand-in for the host platform: opens transaction scopes (see TXHandle) and keeps, per thread, the scope depth
// and the commit listeners that run when the outermost scope ends.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TX {
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);
    private static final ThreadLocal<boolean[]> ROLLBACK = ThreadLocal.withInitial(() -> new boolean[1]);
    private static final ThreadLocal<List<CommitListener>> LISTENERS = ThreadLocal.withInitial(ArrayList::new);

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }

    public static boolean inTX() {
        return DEPTH.get()[0] > 0;
    }

    /** Runs the listener when the outermost scope ends; outside any scope it runs at once as committed. */
    public static void addCommitListener(CommitListener listener) {
        if (inTX()) {
            LISTENERS.get().add(listener);
        } else {
            listener.onEnded(true);
        }
    }

    static void open() {
        DEPTH.get()[0]++;
    }

    static void markRollback() {
        ROLLBACK.get()[0] = true;
    }

    static void close() {
        if (--DEPTH.get()[0] > 0) {
            return;
        }
        boolean committed = !ROLLBACK.get()[0];
        List<CommitListener> listeners = new ArrayList<>(LISTENERS.get());
        LISTENERS.get().clear();
        ROLLBACK.get()[0] = false;
        for (CommitListener listener : listeners) {
            listener.onEnded(committed);
        }
    }
}
