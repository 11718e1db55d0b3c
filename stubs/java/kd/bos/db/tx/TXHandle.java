// Stand-in for the host platform: a transaction handle from TX.required. Closing it ends the scope it began; at the
// outer scope the commit listeners run, with success unless the handle was marked for rollback. The in-memory
// store keeps what was written: a rollback only reaches the listeners.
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
        TX.end(!rollback);
    }
}
