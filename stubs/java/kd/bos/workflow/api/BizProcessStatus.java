// Stand-in for the host platform: where a bill stands in its workflow: the current node, a participant and the
// process status.
package kd.bos.workflow.api;

public class BizProcessStatus {
    private final String currentNodeName;
    private final String participantName;
    private final String processStatus;

    public BizProcessStatus(String currentNodeName, String participantName, String processStatus) {
        this.currentNodeName = currentNodeName;
        this.participantName = participantName;
        this.processStatus = processStatus;
    }

    public String getCurrentNodeName() {
        return currentNodeName;
    }

    public String getParticipantName() {
        return participantName;
    }

    public String getProcessStatus() {
        return processStatus;
    }
}
