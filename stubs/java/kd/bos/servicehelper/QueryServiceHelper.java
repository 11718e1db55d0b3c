// Stand-in for the host platform: flat queries over the in-memory store (kd.bos.stub.Query).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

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

    /** The flat query's rows as an in-memory DataSet whose columns are the selectors' names or aliases. */
    public static kd.bos.algo.DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<String> names = new ArrayList<>(Query.parseSelectors(selectFields).keySet());
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : Query.query(entityName, selectFields, filters, orderBy, top)) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(names.get(i));
            }
            rows.add(values);
        }
        kd.bos.algo.Field[] fields = new kd.bos.algo.Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            Object sample = null;
            for (Object[] r : rows) {
                sample = sample != null ? sample : r[i];
            }
            fields[i] = new kd.bos.algo.Field(names.get(i),
                    kd.bos.algo.DataType.fromJavaClass(sample == null ? null : sample.getClass()));
        }
        return new kd.bos.algo.impl.MemDataSet(new kd.bos.algo.RowMeta(fields), rows);
    }

    public static kd.bos.algo.DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }
}
