// Stand-in for the host platform: whether a table is split into shards; the in-memory store has no shards.
package kd.bos.orm.dataentity;

public class ShardingHinter {
    public static boolean isSharding(String tableName) {
        return false;
    }
}
