/*
 * Buckets a monthly data count into a size class, each with a label and an integer interval.
 */
package kd.fi.arapcommon.enums;

public enum UpgradeDataIntervalEnum {
    LITTLE(new MultiLangEnumBridge("月数据量少于5万", "UpgradeDataIntervalEnum_0", "fi-arapcommon"), -1),
    @Deprecated
    NORMAL(new MultiLangEnumBridge("月数据量在4万到30万之间", "UpgradeDataIntervalEnum_1", "fi-arapcommon"), 45),
    MANY(new MultiLangEnumBridge("月数据量在5万到50万", "UpgradeDataIntervalEnum_2", "fi-arapcommon"), 30),
    OVERMUCH(new MultiLangEnumBridge("月数据量大于50万", "UpgradeDataIntervalEnum_3", "fi-arapcommon"), 10),
    ;

    private MultiLangEnumBridge bridge;
    private int interval;

    UpgradeDataIntervalEnum(MultiLangEnumBridge bridge, int interval) {
        this.bridge = bridge;
        this.interval = interval;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Thresholds are inclusive: up to 50000 gives LITTLE (interval -1), 50001 to 500000 gives MANY
     * (30), and anything larger gives OVERMUCH (10); for example, 120000 gives MANY. Zero or
     * negative counts fall to LITTLE, and NORMAL is never returned here.
     */
    public static UpgradeDataIntervalEnum getIntervalByDataCount(int count) {
        if (count <= 50000) {
            return LITTLE;
        } else if (count <= 500000) {
            return MANY;
        }
        return OVERMUCH;
    }
}
