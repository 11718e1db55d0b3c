// Stand-in for the host platform: a transaction scope. The store has no transactions: the scope only records
// whether it was marked for rollback.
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
