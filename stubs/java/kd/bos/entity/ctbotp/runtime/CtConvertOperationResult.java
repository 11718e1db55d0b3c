// Stand-in for the host platform: the result of a push between tenants: success, message, the report of failed
// source bills, and the target bill ids made.
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtConvertOperationResult {
    private boolean success = true;
    private String message;
    private final Reporter reporter = new Reporter();
    private final List<Long> targetBillIds = new ArrayList<>();

    public static class Reporter {
        private final Map<Long, String> failIds = new LinkedHashMap<>();
        private String errorMsg;

        public Map<Long, String> getFailIds() { return failIds; }
        public String getErrorMsg() { return errorMsg; }
        public void setErrorMsg(String v) { errorMsg = v; }
    }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean v) { success = v; }
    public String getMessage() { return message; }
    public void setMessage(String v) { message = v; }
    public Reporter getReporter() { return reporter; }
    public List<Long> getTargetBillIds() { return targetBillIds; }
}
