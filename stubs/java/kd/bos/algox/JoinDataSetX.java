// Stand-in for the host platform: a left join of two algo data sets: on equal values of the given column pairs,
// selecting columns of the left and of the right ("field" or "field as alias"); finish gives the joined data set.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;

public class JoinDataSetX {
    private final JobSession session;
    private final DataSetX left;
    private final DataSetX right;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields = new String[0];
    private String[] rightFields = new String[0];

    JoinDataSetX(JobSession session, DataSetX left, DataSetX right) {
        this.session = session;
        this.left = left;
        this.right = right;
    }

    public JoinDataSetX on(String leftField, String rightField) {
        on.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSetX select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSetX finish() {
        List<Row> rightRows = new ArrayList<>();
        DataSet rightData = right.toDataSet();
        for (Row row : rightData) {
            rightRows.add(row);
        }
        RowMeta lm = left.getRowMeta();
        RowMeta rm = rightData.getRowMeta();
        List<Field> fields = new ArrayList<>();
        for (String f : leftFields) {
            fields.add(field(lm, f));
        }
        for (String f : rightFields) {
            fields.add(field(rm, f));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row l : left.toDataSet()) {
            boolean matched = false;
            for (Row r : rightRows) {
                if (matches(l, r)) {
                    rows.add(row(l, r));
                    matched = true;
                }
            }
            if (!matched) {
                rows.add(row(l, null));
            }
        }
        return new DataSetX(session, new MemDataSet(new RowMeta(fields.toArray(new Field[0])), rows));
    }

    private boolean matches(Row l, Row r) {
        for (String[] pair : on) {
            Object a = l.get(pair[0]);
            Object b = r.get(pair[1]);
            if (a == null || !Objects.equals(a instanceof Number ? ((Number) a).longValue() : a,
                    b instanceof Number ? ((Number) b).longValue() : b)) {
                return false;
            }
        }
        return true;
    }

    private Object[] row(Row l, Row r) {
        Object[] values = new Object[leftFields.length + rightFields.length];
        for (int i = 0; i < leftFields.length; i++) {
            values[i] = l.get(name(leftFields[i]));
        }
        for (int i = 0; i < rightFields.length; i++) {
            values[leftFields.length + i] = r == null ? null : r.get(name(rightFields[i]));
        }
        return values;
    }

    private static String name(String item) {
        return item.trim().split("\\s+")[0];
    }

    private static Field field(RowMeta meta, String item) {
        String[] parts = item.trim().split("\\s+");
        Field f = meta.getField(parts[0]);
        return new Field(parts.length == 3 ? parts[2] : parts[0], f.getDataType());
    }
}
