// Stand-in for the host platform: workflow states of bills, kept as rows of "wf_bizprocessstatus" (billid,
// nodename, participant, status), one row per participant of the bill's current node.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.workflow.api.BizProcessStatus;

public class WorkflowServiceHelper {
    /** The workflow states of the bills that are in a workflow, by bill id. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        Map<String, List<BizProcessStatus>> states = new LinkedHashMap<>();
        for (DynamicObject row : Query.load("wf_bizprocessstatus",
                new QFilter[] {new QFilter("billid", "in", Arrays.asList(businessKeys))}, null, -1)) {
            states.computeIfAbsent(row.getString("billid"), k -> new ArrayList<>()).add(
                    new BizProcessStatus(row.getString("nodename"), row.getString("participant"), row.getString("status")));
        }
        return states;
    }
}
