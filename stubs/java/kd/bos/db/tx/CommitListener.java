// Stand-in for the host platform: told when the outermost transaction scope ends (true: committed).
package kd.bos.db.tx;

public interface CommitListener {
    default void onEnded(boolean success) {
    }
}
