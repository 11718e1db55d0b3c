package kd.fi.arapcommon.service.concurrency;

import kd.fi.arapcommon.enums.MultiLangEnumBridge;

/**
 * The businesses that lock bills, with the name shown in a lock conflict.
 */
public enum ConcuCtrlBizEnum {

    SETTLE(new MultiLangEnumBridge("结算", "ConcuCtrlBizEnum_0", "fi-arapcommon"), "settle"),
    VERIFY(new MultiLangEnumBridge("核销", "ConcuCtrlBizEnum_1", "fi-arapcommon"), "verify"),
    WOFF(new MultiLangEnumBridge("冲回", "ConcuCtrlBizEnum_2", "fi-arapcommon"), "woff"),
    WRITEOFF(new MultiLangEnumBridge("红冲", "ConcuCtrlBizEnum_3", "fi-arapcommon"), "writeoff");

    private final MultiLangEnumBridge bridge;
    private final String value;

    ConcuCtrlBizEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
