// Stand-in for the host platform: an algo job. Its inputs are read when it is built, its outputs are filled when
// it is committed and read back by their ids.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.input.OrmInput;
import kd.bos.algo.output.DataSetOutput;

public class JobSession {
    private final String name;
    private final Map<String, DataSet> pending = new HashMap<>();
    private final Map<String, DataSet> results = new HashMap<>();

    JobSession(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The rows of the inputs (queries), one input after the other. */
    public DataSetX fromInput(Input... inputs) {
        List<DataSet> parts = new ArrayList<>();
        for (Input input : inputs) {
            parts.add(((OrmInput) input).read());
        }
        return new DataSetX(this, DataSetX.union(parts));
    }

    void addOutput(DataSetOutput output, DataSet data) {
        pending.put(output.getId(), data);
    }

    /** Runs the job: the outputs receive their rows. */
    public void commit(int timeout, TimeUnit unit) {
        results.putAll(pending);
        pending.clear();
    }

    public DataSet readDataSet(String outputId) {
        return results.get(outputId);
    }
}
