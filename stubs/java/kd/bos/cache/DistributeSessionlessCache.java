// Stand-in for the host platform: a distributed cache of texts by type and key. The stand-in keeps the entries as
// rows of "bos_cacheentry" (region, type, key, value) in the store, so each tenant and each fresh store starts
// empty.
package kd.bos.cache;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;

public class DistributeSessionlessCache {
    private static final String ENTITY = "bos_cacheentry";
    private final String region;

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    private List<DynamicObject> find(String type, String key) {
        QFilter filter = new QFilter("region", "=", region).and("type", "=", type);
        if (key != null) {
            filter = filter.and("key", "=", key);
        }
        return Query.load(ENTITY, filter.toArray(), null, -1);
    }

    public Object get(String type, String key) {
        List<DynamicObject> rows = find(type, key);
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }

    public void put(String type, String key, String value) {
        List<DynamicObject> rows = find(type, key);
        DynamicObject row = rows.isEmpty() ? new DynamicObject(Schema.type(ENTITY)) : rows.get(0);
        row.set("region", region);
        row.set("type", type);
        row.set("key", key);
        row.set("value", value);
        Store.save(row);
    }

    public void removeType(String type) {
        for (DynamicObject row : find(type, null)) {
            Store.delete(ENTITY, row.getPkValue());
        }
    }
}
