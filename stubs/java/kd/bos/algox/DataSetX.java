// Stand-in for the host platform: the data of an algo job, here the rows of its inputs one after the other.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DataSetOutput;

public class DataSetX {
    private final JobSession session;
    private final DataSet data;

    DataSetX(JobSession session, DataSet data) {
        this.session = session;
        this.data = data;
    }

    public RowMeta getRowMeta() {
        return data.getRowMeta();
    }

    /** Writes the rows into the output when the job is committed. */
    public void output(DataSetOutput output) {
        session.addOutput(output, data);
    }

    static DataSet union(List<DataSet> parts) {
        DataSet all = null;
        for (DataSet part : new ArrayList<>(parts)) {
            all = all == null ? part : all.union(part);
        }
        return all;
    }
}
