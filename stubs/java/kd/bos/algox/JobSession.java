// Stand-in for the host platform: an algo job, run in this process. Its inputs are read when they are added
// (fromInput: the inputs' rows one after the other, the first input's columns); the data sets written to outputs
// can be read by the output's id once the job is committed.
package kd.bos.algox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.input.OrmInput;
import kd.bos.servicehelper.QueryServiceHelper;

public class JobSession {
    private final String name;
    private final Map<String, DataSet> outputs = new HashMap<>();
    private boolean committed;

    JobSession(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataSetX fromInput(Input... inputs) {
        DataSet data = null;
        for (Input input : inputs) {
            OrmInput orm = (OrmInput) input;
            DataSet part = QueryServiceHelper.queryDataSet(orm.getName(), orm.getEntityName(), orm.getSelectFields(),
                    orm.getFilters(), null);
            data = data == null ? part : data.union(part);
        }
        return new DataSetX(this, data);
    }

    void write(String outputId, DataSet data) {
        outputs.put(outputId, data);
    }

    /** Runs the job; its outputs are then readable. */
    public void commit(int timeout, TimeUnit unit) {
        // Only sets the flag and ignores the timeout, unlike the host, which runs the job within
        // it.
        committed = true;
    }

    public DataSet readDataSet(String outputId) {
        if (!committed) {
            throw new IllegalStateException("job " + name + " is not committed");
        }
        DataSet data = outputs.get(outputId);
        if (data == null) {
            throw new IllegalArgumentException("no output " + outputId + " in job " + name);
        }
        return data.copy();
    }
}
