// Stand-in for the supply-chain report framework: the context of one report query: its parameters by key, the job
// its data sets belong to and the report's settings. readBlock reads a block's data: the source entity's rows
// under the block's filter, one column per report column (named so, read from its source field path), then the
// block's transforms in order.
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.input.OrmInput;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;

public class ReportDataCtx {
    private final Map<String, Object> params = new HashMap<>();
    private final JobSession currentJob;
    private final ReportConf reportConf;

    public ReportDataCtx(JobSession currentJob, ReportConf reportConf) {
        this.currentJob = currentJob;
        this.reportConf = reportConf;
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public JobSession getCurrentJob() {
        return currentJob;
    }

    public ReportConf getReportConf() {
        return reportConf;
    }

    public DataSetX readBlock(SrcBlockConf block) {
        List<String> columns = new ArrayList<>();
        block.getRepoColFullSrcColMap().forEach((repoCol, srcCol) -> columns.add(srcCol + " as " + repoCol));
        QFilter[] filters = block.getDataFs() == null ? new QFilter[0] : new QFilter[] {block.getDataFs()};
        DataSetX data = currentJob.fromInput(new OrmInput(block.getSrcEntity(), block.getSrcEntity(),
                String.join(",", columns), filters));
        for (IDataXTransform transform : block.getDataTransform()) {
            data = transform.doTransform(data);
        }
        return data;
    }
}
