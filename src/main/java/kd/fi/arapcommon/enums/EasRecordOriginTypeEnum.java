/*
 * Tells where an EAS record came from: a cash receipt or payment bill directly, a liquidation bill
 * generated from such a bill, or a liquidation bill directly.
 */
package kd.fi.arapcommon.enums;

/**
 * EAS数据来源
 *
 */
public enum EasRecordOriginTypeEnum {
    /**
     * 是现金收付款单生成的记录
     */
    EASRECORD("easrecord"),

    /**
     * 是现金收付款单生成的成立单所产生的记录
     */
    FROMBILL("frombill"),

    /**
     * 是成立单直接产生的记录
     */
    EASLIQUIDATE("easliquidate");

    private final String value;

    EasRecordOriginTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
