// Stand-in for the host platform: an output of an algo job that keeps its rows as a data set, read back after the
// job's commit by the output's id (JobSession.readDataSet).
package kd.bos.algo.output;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.RowMeta;

public class DataSetOutput {
    private static final AtomicLong SEQ = new AtomicLong();

    private final String id = "dataset-output-" + SEQ.incrementAndGet();
    private final RowMeta rowMeta;

    public DataSetOutput(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public String getId() {
        return id;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
