/*
 * Shows an operation log record in a code editor control once its data is bound, and prunes old
 * log rows in the background. When the operation name is propertyChanged the opdesc_tag text is
 * shown, otherwise billinfo_tag. Text that passes the JSON check is re-serialized pretty-printed,
 * keeping null map values and formatting dates, before it goes into the codeeditap control. Every
 * bind then hands the ap_oplog cleanup to the thread pool.
 */
package kd.fi.arapcommon.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.CodeEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.fi.arapcommon.util.DateUtils;

/**
 * 操作日志模型界面
 */
public class OpLogEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String opName = (String) this.getModel().getValue("opname");
        String  jsonString ="propertyChanged".equals(opName) ?(String) this.getModel().getValue("opdesc_tag") : (String)this.getModel().getValue("billinfo_tag");
        CodeEdit codeEdit = (CodeEdit)this.getView().getControl("codeeditap");
        String jsonStr= jsonString;
        // Text that fails the check, such as a plain description, is shown unchanged; only text
        // the check accepts is reformatted.
        if(isJson(jsonString)){
            jsonStr = getJsonStr(opName, jsonString);
        }
        codeEdit.setText(jsonStr);
        // 异步清理180天前的操作日志（执行控制日志除外）
        ThreadPools.executeOnceIncludeRequestContext("delete.oplog", () -> {
            DeleteServiceHelper.delete("ap_oplog",
                    new QFilter[] {new QFilter("optime", "<", DateUtils.getLastDay(new Date(), 180)),new QFilter("bizobj.id", "!=", "arap_execcontrol")});
        });
    }

    private String getJsonStr(String opName, String jsonString) {
        return JSON.toJSONString(JSONObject.parse(jsonString),
                SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat);
    }

    private boolean isJson(String str ) {
        try {
           // Parsing with a TypeReference of Object accepts whatever fastjson can parse, not only
           // a JSON object; any exception means not JSON.
           JSONObject.parseObject(str,new TypeReference<Object>(){});
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
