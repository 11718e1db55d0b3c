// Stand-in for the host platform's GroupbyDataSet implementation: groups the rows of a
// MemDataSet by the given columns (numbers equal by value) and computes sums and custom
// aggregates per group when finish() is called.
package kd.bos.algo.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.CustomAggFunction;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.RowMeta;

class MemGroupbyDataSet implements GroupbyDataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private final int[] groupIndexes;
    private final List<Field> aggFields = new ArrayList<>();
    private final List<Integer> aggIndexes = new ArrayList<>();
    private final List<CustomAggFunction<?>> aggFunctions = new ArrayList<>(); // null entry: sum

    MemGroupbyDataSet(RowMeta meta, List<Object[]> rows, String[] groupFields) {
        this.meta = meta;
        this.rows = rows;
        this.groupIndexes = new int[groupFields.length];
        for (int i = 0; i < groupFields.length; i++) {
            groupIndexes[i] = meta.getFieldIndex(groupFields[i]);
        }
    }

    @Override
    public GroupbyDataSet sum(String field) {
        return sum(field, meta.getField(field).getName());
    }

    @Override
    public GroupbyDataSet sum(String field, String alias) {
        int idx = meta.getFieldIndex(field);
        DataType t = meta.getField(idx).getDataType();
        DataType result;
        if (t == DataType.LongType || t == DataType.IntegerType) {
            result = DataType.LongType;
        } else if (t == DataType.BigDecimalType || t == DataType.AnyType) {
            result = DataType.BigDecimalType;
        } else {
            throw new IllegalArgumentException("sum of non-numeric field " + meta.getField(idx));
        }
        return add(idx, null, new Field(alias, result));
    }

    @Override
    public GroupbyDataSet agg(CustomAggFunction<?> function, String field, String alias) {
        int idx = meta.getFieldIndex(field);
        DataType t = function.getResultType() == DataType.AnyType ? meta.getField(idx).getDataType() : function.getResultType();
        return add(idx, function, new Field(alias, t));
    }

    private GroupbyDataSet add(int idx, CustomAggFunction<?> function, Field field) {
        aggIndexes.add(idx);
        aggFunctions.add(function);
        aggFields.add(field);
        return this;
    }

    @Override
    public DataSet finish() {
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] r : rows) {
            List<Object> key = new ArrayList<>();
            for (int gi : groupIndexes) {
                Object v = r[gi];
                key.add(v instanceof Number ? Expr.toBigDecimal(v).stripTrailingZeros() : v);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        Field[] fields = new Field[groupIndexes.length + aggFields.size()];
        for (int i = 0; i < groupIndexes.length; i++) {
            fields[i] = meta.getField(groupIndexes[i]);
        }
        for (int i = 0; i < aggFields.size(); i++) {
            fields[groupIndexes.length + i] = aggFields.get(i);
        }
        List<Object[]> out = new ArrayList<>();
        for (List<Object[]> group : groups.values()) {
            Object[] n = new Object[fields.length];
            Object[] first = group.get(0);
            for (int i = 0; i < groupIndexes.length; i++) {
                n[i] = first[groupIndexes[i]];
            }
            for (int i = 0; i < aggFields.size(); i++) {
                int idx = aggIndexes.get(i);
                CustomAggFunction<?> f = aggFunctions.get(i);
                n[groupIndexes.length + i] = f == null
                        ? sum(group, idx, aggFields.get(i).getDataType() == DataType.LongType)
                        : custom(f, group, idx);
            }
            out.add(n);
        }
        return new MemDataSet(new RowMeta(fields), out);
    }

    private static Object sum(List<Object[]> group, int idx, boolean asLong) {
        BigDecimal total = null;
        for (Object[] r : group) {
            if (r[idx] != null) {
                BigDecimal v = Expr.toBigDecimal(r[idx]);
                total = total == null ? v : total.add(v);
            }
        }
        return total == null || !asLong ? total : (Object) total.longValue();
    }

    private static <T> Object custom(CustomAggFunction<T> f, List<Object[]> group, int idx) {
        T acc = f.newAggValue();
        for (Object[] r : group) {
            acc = f.addValue(acc, r[idx]);
        }
        return f.getResult(acc);
    }
}
