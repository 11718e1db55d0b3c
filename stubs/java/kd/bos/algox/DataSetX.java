// Stand-in for the host platform: a data set of an algo job. Each operation gives a new data set and leaves this
// one as it is, so a data set may be used more than once (written to an output and joined later).
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.MemDataSet;
import kd.bos.algo.output.DataSetOutput;

public class DataSetX {
    protected final JobSession session;
    private final DataSet data;

    DataSetX(JobSession session, DataSet data) {
        this.session = session;
        this.data = data;
    }

    /** The rows as an in-memory data set (a copy each time). */
    public DataSet toDataSet() {
        return data.copy();
    }

    public RowMeta getRowMeta() {
        return data.getRowMeta();
    }

    /** Rows of this then of other, with this one's columns. */
    public DataSetX union(DataSetX other) {
        return new DataSetX(session, toDataSet().union(other.toDataSet()));
    }

    /** Appends columns, each with the same value on every row. */
    public DataSetX addFields(Field[] fields, Object[] values) {
        RowMeta meta = getRowMeta();
        Field[] all = new Field[meta.getFieldCount() + fields.length];
        System.arraycopy(meta.getFields(), 0, all, 0, meta.getFieldCount());
        System.arraycopy(fields, 0, all, meta.getFieldCount(), fields.length);
        List<Object[]> rows = new ArrayList<>();
        for (Row row : toDataSet()) {
            Object[] values2 = new Object[all.length];
            for (int i = 0; i < meta.getFieldCount(); i++) {
                values2[i] = row.get(i);
            }
            System.arraycopy(values, 0, values2, meta.getFieldCount(), values.length);
            rows.add(values2);
        }
        return new DataSetX(session, new MemDataSet(new RowMeta(all), rows));
    }

    /** Select items, each "expr" or "expr as alias". */
    public DataSetX select(String[] exprs) {
        return new DataSetX(session, toDataSet().select(exprs));
    }

    public GroupbyDataSetX groupBy(String[] fields) {
        return new GroupbyDataSetX(session, this, fields, new ArrayList<>());
    }

    /** Every row of this with the columns of the other's rows that match it (nulls where none does). */
    public JoinDataSetX leftJoin(DataSetX right) {
        return new JoinDataSetX(session, this, right);
    }

    /** Writes the rows to the output, readable after the job's commit. */
    public void output(DataSetOutput out) {
        session.write(out.getId(), toDataSet());
    }
}
