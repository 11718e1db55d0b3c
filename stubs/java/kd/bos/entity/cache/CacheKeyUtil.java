// Stand-in for the host platform: cache key parts of the current account; the account is the store's tenant.
package kd.bos.entity.cache;

import kd.bos.stub.Store;

public class CacheKeyUtil {
    public static String getAcctId() {
        return Store.tenant();
    }
}
