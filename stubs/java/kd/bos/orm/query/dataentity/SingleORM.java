// Stand-in for the host platform: a plain SQL query on the store, as kd.bos.stub.Sql reads it, with an optional
// "distinct" after "select"; the rows come back as data rows whose values are also readable by column position.
package kd.bos.orm.query.dataentity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Sql;

public class SingleORM {
    private static final Pattern DISTINCT = Pattern.compile("(?is)\\s*select\\s+distinct\\s+(.*)");

    public static DynamicObjectCollection query(String routeKey, String sql, Object[] params) {
        Matcher m = DISTINCT.matcher(sql);
        boolean distinct = m.matches();
        DataSet rows = Sql.query(routeKey, distinct ? "select " + m.group(1) : sql, params);
        RowMeta meta = rows.getRowMeta();
        DynamicObjectType type = new DynamicObjectType("sql");
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        Set<List<Object>> seen = new LinkedHashSet<>();
        for (Row row : rows) {
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < meta.getFieldCount(); i++) {
                values.add(row.get(i));
            }
            if (!distinct || seen.add(values)) {
                DynamicObject out = new DynamicObject(type);
                for (int i = 0; i < values.size(); i++) {
                    out.set(meta.getFieldName(i), values.get(i));
                }
                result.add(out);
            }
        }
        return result;
    }
}
