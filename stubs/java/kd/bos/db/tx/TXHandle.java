// Stand-in for the host platform: a transaction scope (see TX). Closing it ends the scope, as a success unless
// it was marked to roll back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final String name;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name) {
        this.name = name;
        TX.begin();
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public String getName() {
        return name;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            TX.end(!rollback);
        }
    }
}
