// Stand-in for the host platform: told when the outer transaction ends (true on commit).
package kd.bos.db.tx;

public interface CommitListener {
    default void onCommitted() {
    }

    default void onEnded(boolean success) {
    }
}
