// Stand-in for the host platform: a plain SELECT statement run over the in-memory store. The statement has the
// form "SELECT f<col>[, ...] FROM <table> [WHERE f<col> = ? [AND ...]]"; the table is bound to its entity in
// bindings.json under "tables" ("t_ap_settle_ext": {"entity": "ap_settle_ext_setting"}), and a column is the
// entity's field named without the leading "f" (frunconditionvalue_tag = runconditionvalue_tag). The result
// fields keep the column names.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class Sql {
    private static final Pattern SELECT = Pattern.compile(
            "(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+?))?\\s*");
    private static final Pattern EQ = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*\\?\\s*");

    private Sql() {
    }

    public static DataSet query(String algoKey, String sql, Object[] params) {
        Matcher m = SELECT.matcher(sql);
        if (!m.matches()) {
            throw new IllegalArgumentException("statement not supported by the stand-in: " + sql);
        }
        String table = m.group(2).toLowerCase();
        String entity = Bindings.value("tables", table, "entity", null);
        if (entity == null) {
            throw new IllegalArgumentException("no entity bound to table " + table);
        }
        List<String> selectors = new ArrayList<>();
        for (String col : m.group(1).split(",")) {
            String c = col.trim().toLowerCase();
            selectors.add(field(c) + " as " + c);
        }
        List<QFilter> filters = new ArrayList<>();
        if (m.group(3) != null) {
            int p = 0;
            for (String cond : m.group(3).split("(?i)\\s+and\\s+")) {
                Matcher e = EQ.matcher(cond);
                if (!e.matches()) {
                    throw new IllegalArgumentException("condition not supported by the stand-in: " + cond);
                }
                filters.add(new QFilter(field(e.group(1).toLowerCase()), "=", params[p++]));
            }
        }
        return QueryServiceHelper.queryDataSet(algoKey, entity, String.join(",", selectors),
                filters.toArray(new QFilter[0]), null);
    }

    private static String field(String column) {
        return column.startsWith("f") ? column.substring(1) : column;
    }
}
