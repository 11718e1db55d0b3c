package kd.fi.arapcommon.util;

import kd.fi.arapcommon.enums.BillOperationEnum;

/**
 * 操作权限工具类。
 */
public class OperationUtils {

    /**
     * Whether the operation may run on the entity's bills when they are opened from the app. Within the module's
     * own apps (ar, ap), or with no app named, every operation may run. From another app (such as the expense
     * report workbench) only the plain bill operations may run: new, copy, save, delete, submit, unsubmit, audit
     * and unaudit; the receivable/payable business operations (write-off, invoicing, transfer, ...) may not.
     */
    public static boolean hasOperationPermission(String appId, String entity, BillOperationEnum operation) {
        // When the call comes from no app or from the module's own apps, every operation is
        // allowed, whatever the entity.
        if (EmptyUtils.isEmpty(appId) || "ar".equals(appId) || "ap".equals(appId)) {
            return true;
        }
        switch (operation) {
            case NEW:
            case COPY:
            case SAVE:
            case DELETE:
            case SUBMIT:
            case UN_SUBMIT:
            case AUDIT:
            case UN_AUDIT:
                return true;
            // Any other operation is refused when called from another app, including operations
            // added to the enum later.
            default:
                return false;
        }
    }
}
