/*
 * Names the ways a settlement can be made (automatic, manual, scheme matching, RPA scheme matching
 * and import), pairing each lowercase code with a localized label that getName loads on each call.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum SettleTypeEnum {
    AUTO(new MultiLangEnumBridge("自动结算", "SettleTypeEnum_0", "fi-arapcommon"), "auto"),// 自动结算
    MANUAL(new MultiLangEnumBridge("手工结算", "SettleTypeEnum_1", "fi-arapcommon"), "manual"),// 手工结算
    MATCH(new MultiLangEnumBridge("方案匹配结算", "SettleTypeEnum_2", "fi-arapcommon"), "match"),// 方案匹配结算
    RPAMATCH(new MultiLangEnumBridge("RPA方案匹配结算", "SettleTypeEnum_3", "fi-arapcommon"), "rpamatch"),// RPA方案匹配结算
    IMPORT(new MultiLangEnumBridge("引入结算", "SettleTypeEnum_4", "fi-arapcommon"), "import");// 引入结算

    private MultiLangEnumBridge bridge;
    private String value;

    SettleTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    @SdkDeprecated
    public String getValue() {
        return value;
    }
}
