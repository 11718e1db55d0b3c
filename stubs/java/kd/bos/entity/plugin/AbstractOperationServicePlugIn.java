// Stand-in for the host platform: the base of an operation plug-in. The operation runner
// (kd.bos.stub.Operations) calls its events in the host's order.
package kd.bos.entity.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;

public abstract class AbstractOperationServicePlugIn {
    protected MainEntityType billEntityType;
    /** The operation's metadata: "key" (the op key) and "type" (the kind of operation, e.g. save, submit). */
    protected Map<String, Object> operateMeta = new HashMap<>();
    private OperateOption option = OperateOption.create();
    private OperationResult operationResult;
    private String opKey;

    public void setContext(MainEntityType billEntityType, String opKey, OperateOption option, OperationResult result) {
        this.billEntityType = billEntityType;
        this.opKey = opKey;
        this.option = option;
        this.operationResult = result;
        this.operateMeta.put("key", opKey);
        this.operateMeta.putIfAbsent("type", opKey);
    }

    /** Sets the operation's kind, as the host's metadata gives it. */
    public void setOperationType(String type) {
        this.operateMeta.put("type", type);
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public String getOpKey() {
        return opKey;
    }

    public void initialize(InitOperationArgs e) {
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
