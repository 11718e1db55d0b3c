// Stand-in for the host platform: a transaction handle. The in-memory store writes at once and keeps no undo,
// so a handle marked for rollback only records the mark; closing it ends the scope.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
