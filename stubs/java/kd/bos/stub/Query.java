// Stand-in for the host platform: evaluates ORM filters and selections over the in-memory store. A path may pass
// through references ("org.number"), entries ("entry.amount", or an entry field by its own key) and multi-select
// fields ("currency.fbasedataid.id"). A query gives one flat row per combination of the rows of the entries
// that its selection, filters or order name (a bill without rows still gives one row), keyed by selector or alias.
package kd.bos.stub;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    /** The stored bills of the entity that match the filters, ordered and cut to top (top <= 0: all). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<String> paths = new ArrayList<>();
        collectPaths(filters, paths);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : Store.all(entity)) {
            for (Map<String, DynamicObject> ctx : flatten(bill, paths)) {
                if (matches(bill, filters, ctx)) {
                    result.add(bill);
                    break;
                }
            }
        }
        sort(result, orderBy, null);
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** Flat rows of the entity for the selectors ("a, b.c, d alias, e as f"). */
    public static DynamicObjectCollection query(String entity, String selectors, QFilter[] filters, String orderBy, int top) {
        Map<String, String> select = parseSelectors(selectors);
        List<String> paths = new ArrayList<>(select.values());
        collectPaths(filters, paths);
        if (orderBy != null) {
            for (String o : orderBy.split(",")) {
                if (!o.trim().isEmpty()) {
                    paths.add(o.trim().split("\\s+")[0]);
                }
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject bill : Store.all(entity)) {
            for (Map<String, DynamicObject> ctx : flatten(bill, paths)) {
                if (!matches(bill, filters, ctx)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (Map.Entry<String, String> s : select.entrySet()) {
                    row.set(s.getKey(), Values.plain(first(bill, s.getValue(), ctx)));
                }
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sort(rows, orderBy, select);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        result.addAll(top > 0 && rows.size() > top ? rows.subList(0, top) : rows);
        return result;
    }

    public static Map<String, String> parseSelectors(String selectors) {
        Map<String, String> select = new LinkedHashMap<>();
        for (String s : selectors.split(",")) {
            s = s.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("\\s+(?i:as\\s+)?");
            select.put(parts.length > 1 ? parts[parts.length - 1] : s, parts[0]);
        }
        return select;
    }

    public static boolean matches(DynamicObject bill, QFilter[] filters, Map<String, DynamicObject> ctx) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !matches(bill, f, ctx)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean matches(DynamicObject bill, QFilter f, Map<String, DynamicObject> ctx) {
        boolean result = leaf(resolve(bill, f.getProperty(), ctx), f.getCP(), f.getValue(), f.getProperty());
        for (QFilter.QFilterNest nest : f.getNests(true)) {
            boolean other = matches(bill, nest.getFilter(), ctx);
            result = "OR".equalsIgnoreCase(nest.getOp()) ? result || other : result && other;
        }
        return result;
    }

    private static boolean leaf(List<Object> values, String cp, Object value, String property) {
        if (property.trim().matches("-?\\d+")) {
            values = Collections.singletonList(property.trim());
        }
        switch (cp) {
            case "is null":
                return values.stream().anyMatch(v -> v == null || "".equals(v) || "".equals(Values.plain(v)));
            case "is not null":
                return values.stream().anyMatch(v -> v != null && !"".equals(v) && !"".equals(Values.plain(v)));
            case "in":
                return values.stream().anyMatch(v -> in(v, value));
            case "not in":
                return values.stream().anyMatch(v -> !in(v, value));
            case "like":
                return values.stream().anyMatch(v -> like(v, value));
            case "not like":
                return values.stream().anyMatch(v -> !like(v, value));
            default:
                break;
        }
        for (Object v : values) {
            int c = Values.compare(v, value);
            boolean known = Values.plain(v) != null && Values.plain(value) != null;
            boolean hit;
            switch (cp) {
                case "=": hit = c == 0; break;
                case "!=":
                case "<>": hit = c != 0; break;
                case ">": hit = known && c > 0; break;
                case ">=": hit = known && c >= 0; break;
                case "<": hit = known && c < 0; break;
                case "<=": hit = known && c <= 0; break;
                default: throw new IllegalArgumentException("compare operator not supported: " + cp);
            }
            if (hit) {
                return true;
            }
        }
        return false;
    }

    private static boolean in(Object v, Object set) {
        if (set instanceof Collection) {
            for (Object o : (Collection<?>) set) {
                if (Values.equal(v, o)) {
                    return true;
                }
            }
            return false;
        }
        if (set != null && set.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(set); i++) {
                if (Values.equal(v, Array.get(set, i))) {
                    return true;
                }
            }
            return false;
        }
        return Values.equal(v, set);
    }

    private static boolean like(Object v, Object pattern) {
        if (v == null || pattern == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toString().toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
        }
        return Values.plain(v).toString().matches(re.toString());
    }

    /** The first value of the path in the row context. */
    public static Object first(DynamicObject bill, String path, Map<String, DynamicObject> ctx) {
        List<Object> values = resolve(bill, path, ctx);
        return values.isEmpty() ? null : values.get(0);
    }

    /** All values of the path: one per row of an entry that the context does not fix. */
    public static List<Object> resolve(DynamicObject bill, String path, Map<String, DynamicObject> ctx) {
        List<Object> out = new ArrayList<>();
        resolve(bill, normalize(bill.getDataEntityType(), path.trim()).split("\\."), 0, ctx, out);
        return out;
    }

    private static void resolve(DynamicObject cur, String[] parts, int i, Map<String, DynamicObject> ctx, List<Object> out) {
        String part = parts[i];
        DynamicProperty prop = cur.getDataEntityType().getProperty(part);
        if (prop instanceof DynamicCollectionProperty && i < parts.length - 1) {
            List<DynamicObject> rows;
            if (ctx.containsKey(part)) {
                rows = ctx.get(part) == null ? Collections.emptyList() : Collections.singletonList(ctx.get(part));
            } else {
                rows = cur.getDynamicObjectCollection(part);
            }
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                resolve(row, parts, i + 1, ctx, out);
            }
            return;
        }
        Object v = cur.get(part);
        if (v == null && prop instanceof DynamicComplexProperty && (i == parts.length - 1 || "id".equals(parts[i + 1]))) {
            out.add(0L); // the host stores 0 for an empty reference
        } else if (i == parts.length - 1) {
            out.add(v);
        } else if (v instanceof DynamicObject) {
            resolve((DynamicObject) v, parts, i + 1, ctx, out);
        } else {
            out.add(null);
        }
    }

    /** Puts the entry name before an entry field given by its own key; a bare entry key means its rows' ids. */
    private static String normalize(DynamicObjectType type, String path) {
        String head = path.split("\\.")[0];
        if (path.equals(head) && type.getProperty(head) instanceof DynamicCollectionProperty
                && !(type.getProperty(head) instanceof MulBasedataProp)) {
            return path + ".id";
        }
        if (type.getProperty(head) != null || "id".equals(head)) {
            return path;
        }
        // field names are not case-sensitive ("closeDate desc" orders by closedate)
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getName().equalsIgnoreCase(head)) {
                return p.getName() + path.substring(head.length());
            }
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && !(p instanceof MulBasedataProp)) {
                DynamicObjectType item = ((DynamicCollectionProperty) p)._collectionItemPropertyType;
                if (item != null && item.getProperty(head) != null) {
                    return p.getName() + "." + path;
                }
            }
        }
        return path;
    }

    private static void collectPaths(QFilter[] filters, List<String> paths) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    paths.add(f.getProperty());
                    for (QFilter.QFilterNest nest : f.getNests(true)) {
                        collectPaths(new QFilter[] {nest.getFilter()}, paths);
                    }
                }
            }
        }
    }

    /** The row contexts of a bill: one per combination of the rows of the entries the paths name. */
    private static List<Map<String, DynamicObject>> flatten(DynamicObject bill, List<String> paths) {
        List<Map<String, DynamicObject>> ctxs = new ArrayList<>();
        ctxs.add(new HashMap<>());
        List<String> done = new ArrayList<>();
        for (String path : paths) {
            String[] parts = normalize(bill.getDataEntityType(), path.trim()).split("\\.");
            DynamicObjectType type = bill.getDataEntityType();
            List<String> chain = new ArrayList<>();
            for (int i = 0; i < parts.length - 1; i++) {
                IDataEntityProperty p = type.getProperty(parts[i]);
                if (!(p instanceof DynamicCollectionProperty) || p instanceof MulBasedataProp) {
                    break;
                }
                chain.add(parts[i]);
                type = ((DynamicCollectionProperty) p)._collectionItemPropertyType;
                if (done.contains(parts[i])) {
                    continue;
                }
                done.add(parts[i]);
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                for (Map<String, DynamicObject> ctx : ctxs) {
                    DynamicObject owner = chain.size() == 1 ? bill : ctx.get(chain.get(chain.size() - 2));
                    List<DynamicObject> rows = owner == null ? Collections.emptyList() : owner.getDynamicObjectCollection(parts[i]);
                    if (rows.isEmpty()) {
                        Map<String, DynamicObject> c = new HashMap<>(ctx);
                        c.put(parts[i], null);
                        next.add(c);
                    }
                    for (DynamicObject row : rows) {
                        Map<String, DynamicObject> c = new HashMap<>(ctx);
                        c.put(parts[i], row);
                        next.add(c);
                    }
                }
                ctxs = next;
            }
        }
        return ctxs;
    }

    /** Orders rows by "a, b desc"; with a selection, a key may name a selector or its alias. */
    private static void sort(List<DynamicObject> rows, String orderBy, Map<String, String> select) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String o : orderBy.split(",")) {
            String[] p = o.trim().split("\\s+");
            if (p[0].isEmpty()) {
                continue;
            }
            String key = select == null ? caseOf(rows, p[0]) : select.containsKey(p[0]) ? p[0] : keyOf(select, p[0]);
            Comparator<DynamicObject> c = (a, b) -> Values.compare(select == null ? first(a, key, new HashMap<>()) : a.get(key),
                    select == null ? first(b, key, new HashMap<>()) : b.get(key));
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            rows.sort(cmp);
        }
    }

    /** The host's field names are case-insensitive: the entity's own spelling of a top-level field name. */
    private static String caseOf(List<DynamicObject> rows, String path) {
        if (rows.isEmpty() || path.contains(".") || rows.get(0).getDataEntityType().getProperty(path) != null) {
            return path;
        }
        for (IDataEntityProperty prop : rows.get(0).getDataEntityType().getProperties()) {
            if (prop.getName().equalsIgnoreCase(path)) {
                return prop.getName();
            }
        }
        return path;
    }

    private static String keyOf(Map<String, String> select, String path) {
        for (Map.Entry<String, String> e : select.entrySet()) {
            if (e.getValue().equals(path)) {
                return e.getKey();
            }
        }
        return path;
    }
}
