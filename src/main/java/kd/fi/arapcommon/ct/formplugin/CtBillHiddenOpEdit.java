/*
 * After data binding on a bill form in a CT environment, reads a comma-separated list of control
 * keys from SettingMapperHelper and hides those controls. The setting is looked up by a group or
 * non-group setting name together with the bill's entity name.
 */
package kd.fi.arapcommon.ct.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.helper.SettingMapperHelper;

/**
 * <pre>
 * CT环境-单据隐藏操作（卡片）插件
 * 
 * </pre>
 *
 */
public class CtBillHiddenOpEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        String entityKey = this.getModel().getDataEntityType().getName();
        // Outside CT the value stays empty, so nothing is hidden.
        String value = "";
        if(CtBotpHelper.isCt()) {
            if(CtBotpHelper.isGroupTenant()) {
                value = SettingMapperHelper.getValue("ctBillHiddenOpForEdit_f", entityKey);
            } else {
                value = SettingMapperHelper.getValue("ctBillHiddenOpForEdit_s", entityKey);
            }
        }

        if(value == null || "".equals(value)) {
            return;
        } else {
            // For example, a setting value "bar_a,bar_b" hides the two controls bar_a and bar_b in
            // a single call.
            this.getView().setVisible(Boolean.FALSE, value.split(","));
        }
    }
}
