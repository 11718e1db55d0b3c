// Stand-in for the host platform: deep copy of a data row with its entries (primary keys kept).
package kd.bos.dataentity.entity;

import kd.bos.stub.Store;

public class CloneUtils {
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
    }

    public Object clone(Object dataEntity) {
        // Both constructor flags are ignored, so keys are always kept, unlike the host, which
        // clears primary keys when asked.
        return Store.copy((DynamicObject) dataEntity, false);
    }
}
