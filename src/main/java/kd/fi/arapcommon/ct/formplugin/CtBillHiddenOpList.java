/*
 * The list-form counterpart of CtBillHiddenOpEdit. After binding, it takes the bill form id from
 * the event source and hides the list controls named in the CT list setting for a group or
 * non-group tenant.
 */
package kd.fi.arapcommon.ct.formplugin;

import java.util.EventObject;

import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;
import kd.fi.arapcommon.helper.SettingMapperHelper;

/**
 * <pre>
 * CT环境-单据隐藏操作（列表）插件
 *
 * </pre>
 *
 */
public class CtBillHiddenOpList extends AbstractListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object source = e.getSource();
        String entityId = "";
        // The id comes from a BillList or a ListView source. For any other source it stays empty,
        // and the method returns before the setting lookup.
        if(source instanceof BillList) {
            entityId = ((BillList) source).getEntityId();
        }
        if(source instanceof ListView) {
            entityId = ((ListView) source).getBillFormId();
        }
        if(entityId == null || "".equals(entityId)) {
            return;
        }

        String value = "";
        if(CtBotpHelper.isCt()) {
            if(CtBotpHelper.isGroupTenant()) {
                value = SettingMapperHelper.getValue("ctBillHiddenOpForList_f", entityId);
            } else {
                value = SettingMapperHelper.getValue("ctBillHiddenOpForList_s", entityId);
            }
        }

        // An absent or empty setting leaves every control visible; otherwise all the
        // comma-separated keys are hidden in one call.
        if(value == null || "".equals(value)) {
            return;
        } else {
            this.getView().setVisible(Boolean.FALSE, value.split(","));
        }
    }
}
