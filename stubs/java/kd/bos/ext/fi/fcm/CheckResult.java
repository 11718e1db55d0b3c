// Stand-in for the host platform: the answer of a period-close check item: passed or not, with its messages.
package kd.bos.ext.fi.fcm;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    private boolean isSuccess;
    private List<String> messages = new ArrayList<>();

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
