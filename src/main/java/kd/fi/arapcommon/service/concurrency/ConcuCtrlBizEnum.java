package kd.fi.arapcommon.service.concurrency;

import kd.bos.dataentity.resource.ResManager;

/**
 * The businesses that take bill concurrency locks: value (the lock's business key) and name.
 */
public enum ConcuCtrlBizEnum {
    SETTLE("settle", "结算"),
    VERIFY("verify", "核销"),
    WOFF("woff", "冲销"),
    WRITEOFF("writeoff", "写退");

    private final String value;
    private final String name;

    ConcuCtrlBizEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, "ConcuCtrlBizEnum_" + ordinal(), "fi-arapcommon", new Object[0]);
    }
}
