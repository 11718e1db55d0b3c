// Stand-in for the host platform: a plain SELECT statement run over the in-memory store. The statement has the
// form "SELECT f<col>[, ...] FROM <table> [WHERE f<col> <op> <value> [AND ...]]" with the operators =, != and <>
// and values ?, 'text' or numbers. The table is bound to its entity in bindings.json under "tables"
// ("t_ap_settle_ext": {"entity": "ap_settle_ext_setting"}), else t_<entity> is the entity's own table. A column
// is the entity's field named without the leading "f" (frunconditionvalue_tag = runconditionvalue_tag; fid = id),
// or the reference field less a trailing "id" (forgid = org). The result fields keep the column names.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class Sql {
    private static final Pattern SELECT = Pattern.compile(
            "(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+?))?\\s*");
    private static final Pattern CONDITION = Pattern.compile("(?is)\\s*(\\w+)\\s*(=|!=|<>)\\s*(\\?|'[^']*'|-?\\d+)\\s*");

    private Sql() {
    }

    public static DataSet query(String algoKey, String sql, Object[] params) {
        Matcher m = SELECT.matcher(sql);
        // Only this SELECT form is read here; any other statement or condition throws, where the
        // host passes the statement to the database as written.
        if (!m.matches()) {
            throw new IllegalArgumentException("statement not supported by the stand-in: " + sql);
        }
        String table = m.group(2).toLowerCase();
        String entity = Bindings.value("tables", table, "entity", table.startsWith("t_") ? table.substring(2) : null);
        if (entity == null) {
            throw new IllegalArgumentException("no entity bound to table " + table);
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> selectors = new ArrayList<>();
        for (String col : m.group(1).split(",")) {
            String c = col.trim().toLowerCase();
            selectors.add(field(type, c) + " as " + c);
        }
        List<QFilter> filters = new ArrayList<>();
        if (m.group(3) != null) {
            int p = 0;
            for (String cond : m.group(3).split("(?i)\\s+and\\s+")) {
                Matcher e = CONDITION.matcher(cond);
                if (!e.matches()) {
                    throw new IllegalArgumentException("condition not supported by the stand-in: " + cond);
                }
                String v = e.group(3);
                Object value = "?".equals(v) ? params[p++] : v.startsWith("'") ? v.substring(1, v.length() - 1)
                        : (Object) Long.valueOf(v);
                filters.add(new QFilter(field(type, e.group(1).toLowerCase()), e.group(2), value));
            }
        }
        return QueryServiceHelper.queryDataSet(algoKey, entity, String.join(",", selectors),
                filters.toArray(new QFilter[0]), null);
    }

    private static String field(DynamicObjectType type, String column) {
        String name = column.startsWith("f") ? column.substring(1) : column;
        if (!"id".equals(name) && type.getProperty(name) == null && name.endsWith("id")) {
            return name.substring(0, name.length() - 2);
        }
        return name;
    }
}
