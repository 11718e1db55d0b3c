// Stand-in for the host platform: the in-memory data store. Rows are kept per tenant and entity, by primary key,
// as copies; a load hands out fresh copies whose references (base data, organisations, partners) are read again
// from the store, so "asstact.name" shows the stored partner. Ids come from one counter (DB.genLongId).
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;

public final class Store {
    public static final String DEFAULT_TENANT = "default";
    private static final Map<String, Map<String, Map<Object, DynamicObject>>> TENANTS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static volatile String tenant = DEFAULT_TENANT;

    private Store() {
    }

    public static String tenant() {
        return tenant;
    }

    public static void setTenant(String tenantId) {
        tenant = tenantId;
    }

    /** Empties every tenant's store (tests start from here). */
    public static void reset() {
        TENANTS.clear();
        tenant = DEFAULT_TENANT;
    }

    /** The tenants that have a store. */
    public static java.util.Set<String> tenants() {
        return new java.util.TreeSet<>(TENANTS.keySet());
    }

    public static long genId() {
        // Ids here come from a plain counter in this process, so the first is 100001, unlike the
        // host's generated ids; reset() does not rewind it, so ids keep rising across tests.
        return IDS.incrementAndGet();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TENANTS.computeIfAbsent(tenant, t -> new ConcurrentHashMap<>())
                .computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    public static Object key(Object pk) {
        pk = Values.plain(pk);
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk != null && pk.toString().matches("-?\\d+") ? Long.valueOf(pk.toString()) : pk;
    }

    /** Stores a copy of the row, giving it and its entry rows ids where they have none. */
    public static synchronized void save(DynamicObject row) {
        assignIds(row);
        table(row.getDataEntityType().getName()).put(key(row.getPkValue()), copy(row, false));
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    public static synchronized boolean exists(String entity, Object pk) {
        return table(entity).containsKey(key(pk));
    }

    /** A loaded copy of the stored row, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : loaded(copy(row, true));
    }

    /** Loaded copies of all stored rows of the entity, in the order they were first stored. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            rows.add(loaded(copy(row, true)));
        }
        return rows;
    }

    private static DynamicObject loaded(DynamicObject row) {
        row.getDataEntityState().setFromDatabase(true);
        return row;
    }

    /** The referenced row of an entity by its id: the stored row if there is one, else a row with only the id. */
    public static DynamicObject ref(String entity, Object id) {
        DynamicObject stored = entity == null ? null : table(entity).get(key(id));
        if (stored != null) {
            return copy(stored, false);
        }
        DynamicObject ref = new DynamicObject(entity == null ? new DynamicObjectType("ref") : Schema.type(entity));
        ref.set("id", key(id));
        return ref;
    }

    /** Gives the row and its entry rows ids where they have none. */
    public static void assignIds(DynamicObject row) {
        if (Values.toLong(row.getPkValue()) == 0L && !(row.getPkValue() instanceof String && !"".equals(row.getPkValue()))) {
            row.set("id", genId());
        }
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                int seq = 0;
                for (DynamicObject item : row.getDynamicObjectCollection(p.getName())) {
                    assignIds(item);
                    if (item.getDataEntityType().getProperty("seq") != null && item.getInt("seq") == 0) {
                        item.set("seq", seq + 1);
                    }
                    seq++;
                }
            }
        }
    }

    /** A deep copy; with refresh, each reference is read again from the store. */
    public static DynamicObject copy(DynamicObject src, boolean refresh) {
        DynamicObject dst = new DynamicObject(src.getDataEntityType());
        for (IDataEntityProperty p : new ArrayList<>(src.getDataEntityType().getProperties())) {
            Object v = src.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection c = dst.getDynamicObjectCollection(p.getName());
                for (DynamicObject item : rows) {
                    c.add(copy(item, refresh));
                }
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                String refEntity = p instanceof DynamicComplexProperty ? ((DynamicComplexProperty) p).getRefEntity(src) : null;
                DynamicObject stored = refresh && refEntity != null ? table(refEntity).get(key(ref.getPkValue())) : null;
                dst.set(p.getName(), stored != null ? copy(stored, false) : copy(ref, false));
            } else {
                dst.set(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return dst;
    }

    /** Builds a row of the entity from JSON: dates from text, amounts as decimals, references by id or as objects. */
    public static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (int pass = 0; pass < 2; pass++) {
            for (Map.Entry<String, Object> f : json.entrySet()) {
                DynamicProperty p = type.getProperty(f.getKey());
                Object v = f.getValue();
                boolean later = v instanceof JSONArray || v instanceof JSONObject || p instanceof DynamicComplexProperty;
                if (later != (pass == 1)) {
                    continue;
                }
                if (v instanceof JSONArray) {
                    DynamicObjectCollection rows = row.getDynamicObjectCollection(f.getKey());
                    for (Object item : (JSONArray) v) {
                        rows.add(fromJson(rows.getDynamicObjectType(), (JSONObject) item));
                    }
                    continue;
                }
                if (f.getKey().endsWith("_lk_stableid") && v instanceof String && ((String) v).contains(".")) {
                    // a link row may name its source table as "<entity>.<entry>" (the header: "<entity>.<entity>")
                    String[] table = ((String) v).split("\\.", 2);
                    v = EntityMetadataCache.loadTableDefine(table[0], table[1]).getTableId();
                }
                if (v instanceof JSONObject) {
                    String refEntity = p instanceof DynamicComplexProperty ? ((DynamicComplexProperty) p).getRefEntity(row) : null;
                    v = fromJson(refEntity == null ? new DynamicObjectType(f.getKey()) : Schema.type(refEntity), (JSONObject) v);
                } else if (p instanceof DateTimeProp) {
                    v = Values.toDate(v);
                } else if (p instanceof DecimalProp || v instanceof java.math.BigDecimal) {
                    v = Values.toDecimal(v);
                } else if (p instanceof IntegerProp) {
                    v = v == null ? null : (int) Values.toLong(v);
                } else if (p instanceof LongProp || v instanceof Integer) {
                    v = v == null ? null : Values.toLong(v);
                }
                row.set(f.getKey(), v);
            }
        }
        return row;
    }

    /** Plain JSON of a row: references as their id, number and name. */
    public static Object toJson(Object v) {
        if (v instanceof DynamicObjectCollection) {
            JSONArray a = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                a.add(toJson(row));
            }
            return a;
        }
        if (v instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) v;
            JSONObject o = new JSONObject(true);
            for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                Object fv = row.get(p.getName());
                if (fv instanceof DynamicObject) {
                    DynamicObject ref = (DynamicObject) fv;
                    JSONObject r = new JSONObject(true);
                    r.put("id", ref.getPkValue());
                    for (String k : new String[] {"number", "name"}) {
                        if (ref.getDataEntityType().getProperty(k) != null) {
                            r.put(k, ref.get(k));
                        }
                    }
                    fv = r;
                } else {
                    fv = toJson(fv);
                }
                o.put(p.getName(), fv);
            }
            return o;
        }
        return v;
    }

    /** The entities that have rows in the current tenant's store. */
    public static synchronized List<String> entities() {
        return new ArrayList<>(TENANTS.computeIfAbsent(tenant, t -> new ConcurrentHashMap<>()).keySet());
    }

    /** The current tenant's rows as they are now (stored rows are never changed in place, so the maps suffice). */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        TENANTS.computeIfAbsent(tenant, t -> new ConcurrentHashMap<>())
                .forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    /** Puts the current tenant's rows back as a snapshot had them. */
    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        Map<String, Map<Object, DynamicObject>> tables = TENANTS.computeIfAbsent(tenant, t -> new ConcurrentHashMap<>());
        tables.clear();
        ((Map<String, Map<Object, DynamicObject>>) snapshot).forEach((entity, rows) -> tables.put(entity, new LinkedHashMap<>(rows)));
    }
}
