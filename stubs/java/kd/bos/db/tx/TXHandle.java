// Stand-in for the host platform: a transaction scope. The in-memory store writes at once and keeps no undo, so a
// scope marked for rollback only records the mark. Scopes nest per thread; when the outermost one closes, the
// commit listeners added inside it are told whether it committed (no scope marked for rollback).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    TXHandle() {
        TX.open();
    }

    public void markRollback() {
        rollback = true;
        TX.markRollback();
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        TX.close();
    }
}
