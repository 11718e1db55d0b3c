// Stand-in for the host platform: after a push saved (submitted, audited) its target bills: the ids that
// succeeded per operation, the failed ones with their message, and the links made.
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ctbotp.link.CtBillLk;

public class AfterTargetBillOperationEventArgs {
    private final Set<Long> saveSuccessIds = new HashSet<>();
    private final Set<Long> submitSuccessIds = new HashSet<>();
    private final Set<Long> auditSuccessIds = new HashSet<>();
    private final Map<Long, String> failIds = new LinkedHashMap<>();
    private final List<CtBillLk> ctBillLks = new ArrayList<>();

    public Set<Long> getSaveSuccessIds() { return saveSuccessIds; }
    public Set<Long> getSubmitSuccessIds() { return submitSuccessIds; }
    public Set<Long> getAuditSuccessIds() { return auditSuccessIds; }
    public Map<Long, String> getFailIds() { return failIds; }
    public List<CtBillLk> getCtBillLks() { return ctBillLks; }
}
