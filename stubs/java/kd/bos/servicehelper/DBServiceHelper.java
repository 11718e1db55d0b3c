// Stand-in for the host platform: new ids for a table, from the store's id sequence.
package kd.bos.servicehelper;

import kd.bos.stub.Store;

public class DBServiceHelper {
    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.genId();
        }
        return ids;
    }
}
