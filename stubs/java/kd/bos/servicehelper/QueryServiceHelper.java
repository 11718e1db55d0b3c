// Stand-in for the host platform: flat queries over the in-memory store (kd.bos.stub.Query).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Query.query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return Query.query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Query.query(entityName, selectFields, filters, orderBy, top);
    }

    /** The query under an algorithm key (a name for the host's statistics; no effect here). */
    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        return Query.query(entityName, selectFields, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, Object pk) {
        return Store.exists(entityName, pk);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.load(entityName, filters, null, 1).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : Query.load(entityName, filters, orderBy, top)) {
            pks.add(row.getPkValue());
        }
        return pks;
    }

    /** The flat query's rows as an in-memory data set, one field per selector (named by its alias). */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<String> names = new ArrayList<>(Query.parseSelectors(selectFields).keySet());
        DynamicObjectCollection rows = Query.query(entityName, selectFields, filters, orderBy, top);
        // Each field's type comes from the first row that holds a value for it, so a field that no
        // row fills (or every field, when no row matches) is typed from a null class. The host
        // platform's data set instead takes its field types from the entity's metadata, whatever
        // the rows hold.
        Field[] fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            Object sample = null;
            for (DynamicObject row : rows) {
                sample = sample != null ? sample : row.get(names.get(i));
            }
            fields[i] = new Field(names.get(i), DataType.fromJavaClass(sample == null ? null : sample.getClass()));
        }
        List<Object[]> data = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(names.get(i));
            }
            data.add(values);
        }
        return new MemDataSet(new RowMeta(fields), data);
    }
}
