/*
 * Generation status of an EAS record, stored as the codes "1" no need, "2" not generated, "3"
 * generated and "4" failed.
 */
package kd.fi.arapcommon.enums;

/**
 * EAS记录生成状态
 */
public enum EasRecordToXhStatusEnum {

    /**
     * 无需生成
     */
    NONEEDPRODUCE("1"),

    /**
     * 未生成
     */
    UNPRODUCE("2"),

    /**
     * 已生成
     */
    HASPRODUCE("3"),

    /**
     * 生成失败
     */
    PRODUCEFAIL("4");


    /**
     * 状态值
     */
    private final String value;

    EasRecordToXhStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
