/*
 * Lists the discount modes: percentage rate, amount per unit, and none. Unlike the other enums
 * here, their names come from the fi-ap-common bundle. "No mode" is the string "NULL", not a Java
 * null.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum  DiscountModeEnum {

    PERCENT(new MultiLangEnumBridge("折扣比率", "DiscountModeEnum_0", "fi-ap-common"), "PERCENT"),

    PERUNIT(new MultiLangEnumBridge("单位折扣额", "DiscountModeEnum_1", "fi-ap-common"), "PERUNIT"),

    NULL(new MultiLangEnumBridge("空", "DiscountModeEnum_2", "fi-ap-common"), "NULL");

    private MultiLangEnumBridge bridge;
    private String value;

    DiscountModeEnum(MultiLangEnumBridge bridge, String value) {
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
     * Matches the code exactly: "PERCENT" gives the localized percent name, while "percent" or an
     * unknown code returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (DiscountModeEnum type : DiscountModeEnum.values()) {
            if (type.getValue().equals(value)) {
                name = type.bridge.loadKDString();
                break;
            }
        }
        return name;
    }
}
