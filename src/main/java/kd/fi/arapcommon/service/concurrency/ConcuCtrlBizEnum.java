package kd.fi.arapcommon.service.concurrency;

import kd.fi.arapcommon.enums.MultiLangEnumBridge;

/**
 * Businesses that lock bills against each other: the value is the lock's business key, the name is shown in the
 * mutex message.
 */
public enum ConcuCtrlBizEnum {

    /**
     * The value goes into the error code and keys the cache lock map. For example, a SETTLE
     * conflict fails with "settle_datamutex".
     */
    SETTLE("settle", new MultiLangEnumBridge("结算", "ConcuCtrlBizEnum_0", "fi-arapcommon")),
    VERIFY("verify", new MultiLangEnumBridge("核销", "ConcuCtrlBizEnum_1", "fi-arapcommon")),
    WOFF("woff", new MultiLangEnumBridge("冲回", "ConcuCtrlBizEnum_2", "fi-arapcommon")),
    WRITEOFF("writeoff", new MultiLangEnumBridge("冲销", "ConcuCtrlBizEnum_3", "fi-arapcommon"));

    private final String value;
    private final MultiLangEnumBridge name;

    ConcuCtrlBizEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        // The name is loaded anew on each call rather than kept.
        return name.loadKDString();
    }
}
