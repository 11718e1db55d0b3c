// Stand-in for the host platform: transactions. A new transaction is a plain handle (see TXHandle).
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew(String name) {
        return new TXHandle(name);
    }
}
