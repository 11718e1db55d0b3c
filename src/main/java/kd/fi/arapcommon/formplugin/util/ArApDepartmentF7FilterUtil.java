/*
 * Switches department handling for payable bills on the "defaultDepartment" config value.
 * initDepartment always clears the department field and, when the switch is on, presets it to the
 * creator's main org. filterDepartment attaches ArApBillBeforeF7SelectListener to the department
 * control only when the switch is on.
 */
package kd.fi.arapcommon.formplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.arapcommon.formplugin.listener.ArApBillBeforeF7SelectListener;
import kd.fi.arapcommon.util.StdConfig;

/**
 * 部门F7处置工具类
 */
public class ArApDepartmentF7FilterUtil {

    /**
     * ap 首次加载或后页面跳转后，部门初始化
     */
    public static void initDepartment(IDataModel model, String department) {
        // 重置部门字段
        model.setValue(department, null);
        // 是否走预置逻辑
        if (isNotDefaultDepartment()) return;
        // 预置部门
        Object creator = model.getValue("creator");
        // Without a creator object, the department stays cleared.
        if (!(creator instanceof DynamicObject)) return;
        DynamicObject creatorObj = (DynamicObject) creator;
        // A result of 0 means no main org was found, and the field is then left empty.
        long mainJobID = UserServiceHelper.getUserMainOrgId(creatorObj.getLong("id"));
        if (mainJobID != 0) {
            model.setValue(department, mainJobID);
        }
    }

    /**
     * 部门F7过滤设置
     */
    public static void filterDepartment(IDataModel model, BasedataEdit departmentControl) {
        // When the switch is off, no listener is added and the lookup keeps its standard filter.
        if (isDefaultDepartment()) {
            departmentControl.addBeforeF7SelectListener(new ArApBillBeforeF7SelectListener(model));
        }
    }

    private static boolean isDefaultDepartment() {
        // Only the exact text "true" turns the switch on; null or any other value counts as off.
        return "true".equals(StdConfig.get("defaultDepartment"));
    }

    private static boolean isNotDefaultDepartment() {
        return !isDefaultDepartment();
    }
}
