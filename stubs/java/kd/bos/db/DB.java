// Stand-in for the host platform: database ids, taken from the in-memory store's counter.
package kd.bos.db;

import kd.bos.stub.Store;

public class DB {
    public static long genLongId(String table) {
        return Store.genId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.genId();
        }
        return ids;
    }

    /** A plain SELECT on an entity's table, run over the store (kd.bos.stub.Sql). */
    public static kd.bos.algo.DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return kd.bos.stub.Sql.query(algoKey, sql, params);
    }
}
