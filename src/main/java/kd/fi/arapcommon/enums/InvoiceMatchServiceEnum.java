/*
 * Lists three invoice-matching operations: deleting invoice rows, confirming a payable, and
 * matching a payable against a reversal bill on un-audit. Each pairs a localized name with a code
 * value.
 */
package kd.fi.arapcommon.enums;

public enum InvoiceMatchServiceEnum {
    /**
     * 发票匹配删除发票明细
     */
    INVMATCHDELETEINV(new MultiLangEnumBridge("发票匹配删除发票明细", "InvoiceMatchServiceEnum_0", "fi-arapcommon"), "invmatchdeleteinv"),
    /**
     * 发票匹配确认应付
     */
    INVMATCHASSIGNAP(new MultiLangEnumBridge("发票匹配确认应付", "InvoiceMatchServiceEnum_1", "fi-arapcommon"), "invmatchassignap"),
    /**
     * 发票匹配反审核应付冲销单勾稽应付
     */
    INVMATCHARTICULATEFINAP(new MultiLangEnumBridge("发票匹配反审核应付冲销单勾稽应付", "InvoiceMatchServiceEnum_2", "fi-arapcommon"), "invmatcharticulatefinap");

    private final MultiLangEnumBridge bridge;
    private final String value;

    InvoiceMatchServiceEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;

    }

    /**
     * The localized name is loaded on each call rather than stored.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    public String getValue() {
        return this.value;
    }
}
