// Stand-in for the host platform: the groups of an algo data set with their sums; a data set itself, one row per
// group (the group columns, then the sums in the order they were asked for).
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.GroupbyDataSet;

public class GroupbyDataSetX extends DataSetX {
    private final DataSetX source;
    private final String[] groupFields;
    private final List<String> sums;

    GroupbyDataSetX(JobSession session, DataSetX source, String[] groupFields, List<String> sums) {
        super(session, aggregate(source, groupFields, sums));
        this.source = source;
        this.groupFields = groupFields;
        this.sums = sums;
    }

    private static kd.bos.algo.DataSet aggregate(DataSetX source, String[] groupFields, List<String> sums) {
        GroupbyDataSet groups = source.toDataSet().groupBy(groupFields);
        for (String field : sums) {
            groups = groups.sum(field);
        }
        return groups.finish();
    }

    public GroupbyDataSetX sum(String field) {
        List<String> more = new ArrayList<>(sums);
        more.add(field);
        return new GroupbyDataSetX(session, source, groupFields, more);
    }
}
