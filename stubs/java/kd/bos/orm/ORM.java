// Stand-in for the host platform: the ORM: new ids from the store's sequence.
package kd.bos.orm;

import kd.bos.stub.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.genId();
    }
}
