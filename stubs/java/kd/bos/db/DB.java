// Stand-in for the host platform: database ids, taken from the in-memory store's counter; plain queries of the
// ids of an entity's main table, "select fid from t_<entity> where <column> <op> <value> and ...", read from the
// store: a column "f<name>" is the field <name>, or the reference field <name> less a trailing "id" (forgid: org),
// "fid" the id; values are 'text' or numbers; operators =, !=, <>.
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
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

    private static final Pattern SELECT_IDS = Pattern.compile("(?i)\\s*select\\s+fid\\s+from\\s+t_(\\w+)\\s+where\\s+(.+)");
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(=|!=|<>)\\s*('[^']*'|-?\\d+)\\s*");

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        Matcher m = SELECT_IDS.matcher(sql);
        if (!m.matches()) {
            throw new UnsupportedOperationException("the stand-in reads no such statement: " + sql);
        }
        String entity = m.group(1);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<QFilter> filters = new ArrayList<>();
        for (String part : m.group(2).split("(?i)\\s+and\\s+")) {
            Matcher c = CONDITION.matcher(part);
            if (!c.matches()) {
                throw new UnsupportedOperationException("the stand-in reads no such condition: " + part);
            }
            String name = c.group(1).toLowerCase().substring(1);
            if (!"id".equals(name) && type.getProperties().get(name) == null && name.endsWith("id")) {
                name = name.substring(0, name.length() - 2);
            }
            String v = c.group(3);
            Object value = v.startsWith("'") ? v.substring(1, v.length() - 1) : (Object) Long.valueOf(v);
            filters.add(new QFilter(name, c.group(2), value));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object pk : QueryServiceHelper.queryPrimaryKeys(entity, filters.toArray(new QFilter[0]), "", -1)) {
            rows.add(new Object[] {pk});
        }
        return new MemDataSet(new RowMeta(new Field[] {new Field("fid", DataType.LongType)}), rows);
    }
}
