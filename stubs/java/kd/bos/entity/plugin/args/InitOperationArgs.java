// Stand-in for the host platform: the event given when an operation plug-in is made ready.
package kd.bos.entity.plugin.args;

public class InitOperationArgs {
    private final String operationKey;

    public InitOperationArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
