// Stand-in for the host platform: a plain SQL query on the store. It reads the one shape the callers use,
// "select [distinct] <columns> from <table> [where <column> = '<value>' [and ...]]", over the stored rows of the
// entity named like the table; a row's values are also readable by column position.
package kd.bos.orm.query.dataentity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;
import kd.bos.stub.Values;

public class SingleORM {
    private static final Pattern SELECT = Pattern.compile(
            "select\\s+(distinct\\s+)?(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");

    public static DynamicObjectCollection query(String routeKey, String sql, Object[] params) {
        Matcher m = SELECT.matcher(sql.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("SQL not understood by the stand-in: " + sql);
        }
        String[] columns = m.group(2).split("\\s*,\\s*");
        DynamicObjectType type = new DynamicObjectType(m.group(3));
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        Set<List<Object>> seen = new LinkedHashSet<>();
        for (DynamicObject row : Store.all(m.group(3))) {
            boolean match = true;
            Matcher c = CONDITION.matcher(m.group(4) == null ? "" : m.group(4));
            while (c.find()) {
                match &= Values.equal(row.get(c.group(1)), c.group(2));
            }
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.get(column));
            }
            if (match && (m.group(1) == null || seen.add(values))) {
                DynamicObject out = new DynamicObject(type);
                for (int i = 0; i < columns.length; i++) {
                    out.set(columns[i], values.get(i));
                }
                result.add(out);
            }
        }
        return result;
    }
}
