/*
 * Lists the three freeze states: unfrozen, partly frozen and fully frozen. Each pairs a localized
 * name with a code, and the static getName turns a code back into its name.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

public enum  FreezeStateEnum {

    UNFREEZE(new MultiLangEnumBridge("未冻结", "FreezeStateEnum_0", "fi-arapcommon"), "unfreeze"),

    PARTFREEZE(new MultiLangEnumBridge("部分冻结", "FreezeStateEnum_1", "fi-arapcommon"), "partfreeze"),

    ALLFREEZE(new MultiLangEnumBridge("已冻结", "FreezeStateEnum_2", "fi-arapcommon"), "allfreeze");

    private MultiLangEnumBridge bridge;
    private String value;

    FreezeStateEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    @SdkDeprecated
    public String getValue() {
        return this.value;
    }

    /**
     * Linear scan by code: "allfreeze" gives the localized fully-frozen name, while an unknown
     * code or null returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (FreezeStateEnum status : FreezeStateEnum.values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
