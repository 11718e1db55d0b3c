// Stand-in for the host platform: the message center. Each message sent is stored as a row of "msg_message"
// (title, content, sender, source, the users as text) and the answer names the new ids under data.successMsgIds.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<Long> ids = new ArrayList<>();
        for (MessageInfo m : messages) {
            DynamicObject row = new DynamicObject(Schema.type("msg_message"));
            row.set("title", m.getTitle());
            row.set("content", m.getContent());
            row.set("sendername", m.getSenderName());
            row.set("source", m.getSource());
            row.set("userids", String.valueOf(m.getUserIds()));
            Store.save(row);
            ids.add((Long) row.getPkValue());
        }
        Map<String, Object> data = new HashMap<>();
        data.put("successMsgIds", ids);
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }
}
