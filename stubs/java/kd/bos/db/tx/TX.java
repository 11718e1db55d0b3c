// Stand-in for the host platform: a plain transaction per thread. Scopes (required/requiresNew handles, or
// begin/end) nest; when the outer one ends its commit listeners run (onCommitted on success, then onEnded). The
// in-memory store keeps what was written: there is no rollback of rows.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public class TX {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<List<CommitListener>> LISTENERS = ThreadLocal.withInitial(ArrayList::new);

    public static boolean inTX() {
        return DEPTH.get() > 0;
    }

    public static void begin() {
        DEPTH.set(DEPTH.get() + 1);
    }

    /** Ends the current level; at the outer level runs the commit listeners, in the order they were added. */
    public static void end(boolean success) {
        DEPTH.set(DEPTH.get() - 1);
        if (DEPTH.get() > 0) {
            return;
        }
        List<CommitListener> listeners = new ArrayList<>(LISTENERS.get());
        LISTENERS.get().clear();
        for (CommitListener l : listeners) {
            if (success) {
                l.onCommitted();
            }
            l.onEnded(success);
        }
    }

    public static void addCommitListener(CommitListener listener) {
        if (!inTX()) {
            listener.onCommitted();
            listener.onEnded(true);
            return;
        }
        LISTENERS.get().add(listener);
    }

    /** Opens a scope that ends when the handle is closed. */
    public static TXHandle required(String name) {
        return new TXHandle(name);
    }

    public static TXHandle required() {
        return new TXHandle("");
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle(name);
    }
}
