/*
 * Maps bill operation codes to constants, and valuesOf turns a code back into its constant.
 * Several codes differ from their constant names, for example CANCEL_ASSIGN is "antiassign" and
 * ISSUE_PRINT is "issueandprint", so lookups must use the code.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum BillOperationEnum {
    /**
     * 新建
     */
    NEW("new"),
    /**
     * 保存
     */
    SAVE("save"),
    /**
     * 复制新建
     */
    COPY("copy"),
    /**
     * 删除
     */
    DELETE("delete"),
    /**
     * 提交
     */
    SUBMIT("submit"),
    /**
     * 撤销
     */
    UN_SUBMIT("unsubmit"),
    /**
     * 审核
     */
    AUDIT("audit"),
    /**
     * 反审核
     */
    UN_AUDIT("unaudit"),
    /**
     * 开票
     */
    ASSIGN("assign"),
    /**
     * 反开票
     */
    CANCEL_ASSIGN("antiassign"),
    /**
     * 核销
     */
    WOFF("woff"),
    /**
     * 批量核销
     */
    BATCHWOFF("batchwoff"),
    /**
     * 反核销
     */
    WOFFBILL("woffbill"),

    /**
     * 协同调差
     */
    COORDINATEAPADJUST("coordinateapadjust"),
    /**
     * Invoice issuing, separate from ASSIGN.
     */
    ISSUE("issue"),
    /**
     * 开票并打印
     */
    ISSUE_PRINT("issueandprint"),
    /**
     * 作废
     */
    CANCEL_INVOICED("cancelinvoiced"),
    /**
     * Submits to the invoice cloud.
     */
    SUBMITCLOUD("submitcloud"),
    /**
     * 更新发票云
     */
    SYNCDATA("syncdata"),
    /**
     * 申请置废
     */
    APPLY_ABANDON("applyabandon"),
    /**
     * 确认置废
     */
    CONFIRM_ABANDON("confirmabandon"),
    /**
     * 取消置废
     */
    CANCEL_ABANDON("cancelabandon"),
    /**
     * Transfer operation.
     */
    TRANSFER("transfer"),
    /**
     * 发票调差
     */
    INVDIFFADJUST("invdiffadjust"),

    /**
     * Fallback returned by valuesOf when no code matches.
     */
    UNKNOWN("unknown"),
    ;

    private String value;

    BillOperationEnum(String value) {
        this.value = value;
    }


    /**
     * Scans the constants in order with an exact, case-sensitive match: "audit" gives AUDIT,
     * "Audit" gives UNKNOWN, and null also gives UNKNOWN because no value equals null.
     */
    public static BillOperationEnum valuesOf(String value) {
        for (BillOperationEnum operationEnum : BillOperationEnum.values()) {
            if (operationEnum.value.equals(value)) {
                return operationEnum;
            }
        }
        return BillOperationEnum.UNKNOWN;
    }

}
