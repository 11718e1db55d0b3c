// Stand-in for the host platform: database ids, taken from the in-memory store's counter, and plain SQL on the
// store: queries as kd.bos.stub.Sql reads them; statements "update t_<entity> set f<field> = <value>[, ...] where
// f<field> = <value>" and "delete from t_<entity> where f<field> = <value>" run on it; any other statement is
// refused. A column "f<name>" is the field <name>, "fid" the id; values are numbers or quoted text.
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Sql;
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

    /** A plain SELECT run over the store (see kd.bos.stub.Sql). */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        // The route is ignored here, as the store is one database; the host runs the query on the
        // database the route names.
        return Sql.query(algoKey, sql, new Object[0]);
    }

    private static final String VALUE = "('[^']*'|[-\\w.]+)";
    private static final Pattern UPDATE = Pattern.compile(
            "(?i)\\s*update\\s+t_(\\w+)\\s+set\\s+(.+?)\\s+where\\s+(\\w+)\\s*=\\s*" + VALUE + "\\s*;?\\s*");
    private static final Pattern DELETE = Pattern.compile(
            "(?i)\\s*delete\\s+from\\s+t_(\\w+)\\s+where\\s+(\\w+)\\s*=\\s*" + VALUE + "\\s*;?\\s*");
    private static final Pattern ASSIGN = Pattern.compile("\\s*(\\w+)\\s*=\\s*" + VALUE + "\\s*");

    /** Runs the statement on the store; answers whether it touched a row. */
    public static boolean execute(DBRoute route, String sql) {
        Matcher m = UPDATE.matcher(sql);
        if (m.matches()) {
            List<DynamicObject> rows = matching(m.group(1), m.group(3), m.group(4));
            for (DynamicObject row : rows) {
                for (String assign : m.group(2).split(",")) {
                    Matcher a = ASSIGN.matcher(assign);
                    if (!a.matches()) {
                        throw new UnsupportedOperationException("statement not run by the stand-in: " + sql);
                    }
                    row.set(field(a.group(1)), value(a.group(2)));
                }
                Store.save(row);
            }
            return !rows.isEmpty();
        }
        Matcher d = DELETE.matcher(sql);
        if (d.matches()) {
            List<DynamicObject> rows = matching(d.group(1), d.group(2), d.group(3));
            rows.forEach(row -> Store.delete(d.group(1), row.getPkValue()));
            return !rows.isEmpty();
        }
        throw new UnsupportedOperationException("statement not run by the stand-in: " + sql);
    }

    private static List<DynamicObject> matching(String entity, String column, String value) {
        List<DynamicObject> rows = new ArrayList<>();
        String field = field(column);
        String text = String.valueOf(value(value));
        for (DynamicObject row : Store.all(entity)) {
            Object v = row.get(field);
            if (v != null && text.equals(v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue())
                    : String.valueOf(v))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String field(String column) {
        return column.toLowerCase().startsWith("f") ? column.substring(1).toLowerCase() : column.toLowerCase();
    }

    private static Object value(String literal) {
        return literal.startsWith("'") ? literal.substring(1, literal.length() - 1) : literal;
    }

    /** A plain SELECT on an entity's table, run over the store (kd.bos.stub.Sql). */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.query(algoKey, sql, params);
    }
}
