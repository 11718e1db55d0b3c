// Stand-in for the host platform: whether a table is split into shards (xdb). The in-memory store keeps every
// table whole, so none is.
package kd.bos.orm.dataentity;

public final class ShardingHinter {
    private ShardingHinter() {
    }

    public static boolean isSharding(String tableName) {
        return false;
    }
}
