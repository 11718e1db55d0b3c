/*
 * Turns a failed operation result into a single business exception. assertResult collects the
 * result's own message, then each distinct error or validation message, joins them with newlines
 * and throws. A null or successful result returns without effect.
 */
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

/**
 * 操作结果帮助类。
 */
public class OperationHelper {

    /**
     * Throws a KDBizException carrying the result's message and its error and validation messages when the
     * operation did not succeed.
     */
    public static void assertResult(OperationResult result) {
        if (result == null || result.isSuccess()) {
            return;
        }
        List<String> messages = new ArrayList<>();
        if (result.getMessage() != null && !result.getMessage().isEmpty()) {
            messages.add(result.getMessage());
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            // Duplicates are skipped, so a message repeated across rows, or already given as the
            // result's message, appears once.
            if (info.getMessage() != null && !messages.contains(info.getMessage())) {
                messages.add(info.getMessage());
            }
        }
        // A failure carrying no text still throws, with a generic localized message.
        if (messages.isEmpty()) {
            messages.add(ResManager.loadKDString("操作失败。", "OperationHelper_0", "fi-arapcommon"));
        }
        throw new KDBizException(String.join("\n", messages));
    }
}
