// Stand-in for the host platform: a transaction handle. The in-memory store writes at once; a handle only
// records whether its work was marked to roll back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final String name;
    private boolean rollback;

    TXHandle(String name) {
        this.name = name;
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
    }
}
