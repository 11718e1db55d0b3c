/*
 * Shows the object passed in the custom parameter obj as text in the codeeditap control when the
 * form creates its data. The object is serialized with SerializationUtils. If that text parses as
 * a JSON object, it is re-serialized pretty-printed, with null values kept and dates formatted;
 * otherwise the raw serialized text is shown. A null or empty-string parameter shows a localized
 * empty-information message instead.
 */
package kd.fi.arapcommon.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class QueryModelPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object obj = this.getView().getFormShowParameter().getCustomParam("obj");
        CodeEdit codeEdit = (CodeEdit)this.getView().getControl("codeeditap");
        if(obj!=null&&!"".equals(obj)) {

            String jsonString = SerializationUtils.toJsonString(obj);
            String jsonStr = jsonString;
            if (isJson(jsonString)) {
                JSONObject object = JSONObject.parseObject(jsonString);
                jsonStr = JSON.toJSONString(object,
                        SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                        SerializerFeature.WriteDateUseDateFormat);
                codeEdit.setText(jsonStr);
            } else {
                codeEdit.setText(jsonStr);
            }
        }else{
            codeEdit.setText(ResManager.loadKDString("单据信息为空","QueryModelPlugin_0", "fi-arapcommon", new Object[0]));
        }
    }

    private boolean isJson(String str ) {
        try {
            JSONObject.parseObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
